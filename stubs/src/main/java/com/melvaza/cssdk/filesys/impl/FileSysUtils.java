// Stand-in for the platform type com.melvaza.cssdk.filesys.impl.FileSysUtils: node kind of a vpath, looked up in the store.
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.Locale;

public final class FileSysUtils {

    private FileSysUtils() {
    }

    /** The kind of the node at the vpath (see CSNode), 0 when there is none. */
    public static int getNodeType(CSVPath vpath) throws CSException {
        CSNode node = new CSClient(System.getProperty("wcm.user", "admin"), Locale.getDefault()).getRoot()
            .lookupByVPath(vpath);
        return node == null ? 0 : node.getKind();
    }
}
