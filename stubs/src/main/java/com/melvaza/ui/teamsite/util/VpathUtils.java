// Stand-in for the platform type com.melvaza.ui.teamsite.util.VpathUtils: creates the folders of a path in a store directory.
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;

public final class VpathUtils {

    private VpathUtils() {
    }

    /** Walks the relative path down from the directory, creating each missing folder; returns the last one. */
    public static CSDir createDirsInPath(CSDir dir, CSAreaRelativePath relativePath) throws CSException {
        return com.melvaza.wcm.service.blc.utils.VpathUtils.createDirsInPath(dir, relativePath);
    }
}
