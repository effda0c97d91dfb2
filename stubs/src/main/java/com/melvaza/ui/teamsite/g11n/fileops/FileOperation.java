// Stand-in for the platform type com.melvaza.ui.teamsite.g11n.fileops.FileOperation: the file operations whose localisation data must be fixed up.
package com.melvaza.ui.teamsite.g11n.fileops;

public enum FileOperation {
    move
}
