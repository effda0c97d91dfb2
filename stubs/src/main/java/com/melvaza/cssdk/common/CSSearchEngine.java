// Stand-in for the platform's search engine handle of a content store client: the stand-in has no indexer.
package com.melvaza.cssdk.common;

import com.melvaza.cssdk.filesys.CSBranch;

public class CSSearchEngine {

    /** Not indexed. */
    public static final int NOT_INDEXED = 10;

    CSSearchEngine() {
    }

    /** Always {@link #NOT_INDEXED}: no branch is indexed, since the stand-in runs no search indexer. */
    public int getIndexStatus(CSBranch branch) throws CSException {
        return NOT_INDEXED;
    }
}
