// Stand-in for the platform type com.melvaza.cssdk.filesys.CSHole: what a deleted file or directory leaves in its area
// (or a submitted revision that deleted it) when it had been submitted before.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;

public class CSHole extends CSFile {

    CSHole(CSClient client, CSVPath vpath, long version) {
        super(client, vpath, version);
    }

    @Override
    public int getKind() {
        return KIND_HOLE;
    }
}
