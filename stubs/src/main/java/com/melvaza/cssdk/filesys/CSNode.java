// Stand-in for the platform type com.melvaza.cssdk.filesys.CSNode: anything in the store that has a vpath.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

public interface CSNode {

    /** Simple file. */
    int KIND_SIMPLE_FILE = 1;
    /** Directory. */
    int KIND_DIR = 2;
    /** Hole: a file or directory deleted in its area. */
    int KIND_HOLE = 3;
    int KIND_WORKAREA = 10;
    int KIND_STAGING = 11;
    int KIND_EDITION = 12;
    int KIND_BRANCH = 13;
    int KIND_STORE = 14;

    CSVPath getVPath();

    String getName();

    int getKind();

    CSNode getParent() throws CSException;

    CSNode[] getChildren() throws CSException;

    boolean isValid() throws CSException;
}
