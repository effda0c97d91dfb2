// Stand-in for the platform's edition of a branch: a kept copy of the branch's staging area.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;

public class CSEdition extends CSArea {

    CSEdition(CSClient client, CSVPath vpath) {
        super(client, vpath);
    }

    @Override
    public int getKind() {
        return KIND_EDITION;
    }
}
