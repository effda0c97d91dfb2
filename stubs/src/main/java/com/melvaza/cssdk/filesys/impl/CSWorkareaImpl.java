// Stand-in for the platform type com.melvaza.cssdk.filesys.impl.CSWorkareaImpl: the workarea that the store hands out.
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

public class CSWorkareaImpl extends CSWorkarea {

    public CSWorkareaImpl(CSClient client, CSVPath vpath) {
        super(client, vpath);
    }
}
