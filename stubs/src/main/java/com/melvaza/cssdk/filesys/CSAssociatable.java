// Stand-in for the platform type com.melvaza.cssdk.filesys.CSAssociatable: what an association can link.
package com.melvaza.cssdk.filesys;

public interface CSAssociatable {

    /** A store file. */
    int ASSET_FILE = 1;
    /** A vpath with no file behind it. */
    int ASSET_BROKEN = 2;

    int getAssetType();
}
