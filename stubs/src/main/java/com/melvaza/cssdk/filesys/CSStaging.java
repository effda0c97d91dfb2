// Stand-in for the platform type com.melvaza.cssdk.filesys.CSStaging: the area of a branch that submits fill.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;

public abstract class CSStaging extends CSArea {

    protected CSStaging(CSClient client, CSVPath vpath) {
        super(client, vpath);
    }

    @Override
    public int getKind() {
        return KIND_STAGING;
    }
}
