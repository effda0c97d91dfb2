// Stand-in for the platform type com.melvaza.ui.teamsite.util.VpathUtils: creates the folders of a path in a store directory.
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;

public final class VpathUtils {

    private VpathUtils() {
    }

    /** Walks the relative path down from the directory, creating each missing folder; returns the last one. */
    public static CSDir createDirsInPath(CSDir dir, CSAreaRelativePath relativePath) throws CSException {
        CSDir current = dir;
        if (relativePath == null) {
            return current;
        }
        for (String name : relativePath.toString().split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            CSDir next = null;
            for (CSNode child : current.getChildren()) {
                if (child instanceof CSDir && name.equals(child.getName())) {
                    next = (CSDir) child;
                    break;
                }
            }
            current = next != null ? next : current.createChildDirectory(name);
        }
        return current;
    }
}
