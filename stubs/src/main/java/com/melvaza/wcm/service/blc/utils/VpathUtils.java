// Stand-in for the platform type com.melvaza.wcm.service.blc.utils.VpathUtils: vpath helpers (staging path of a workarea path, creating folders in an area).
package com.melvaza.wcm.service.blc.utils;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VpathUtils {

    /** The area part of a vpath: a workarea, an edition or staging. */
    private static final Pattern AREA = Pattern.compile("/(WORKAREA/[^/]+|EDITION/[^/]+|STAGING)(?=/|$)");

    private VpathUtils() {
    }

    /**
     * The same path in the branch's staging area, e.g. //s/default/main/b/WORKAREA/wa/x.txt gives
     * //s/default/main/b/STAGING/x.txt. A path in no area is returned as it is.
     */
    public static CSVPath convertToStaging(CSVPath vpath) {
        if (vpath == null) {
            return null;
        }
        Matcher matcher = AREA.matcher(vpath.toString());
        if (!matcher.find()) {
            return vpath;
        }
        StringBuilder path = new StringBuilder(vpath.toString());
        path.replace(matcher.start(), matcher.end(), "/STAGING");
        return new CSVPath(path.toString());
    }

    /**
     * The directory at the relative path under the given directory, creating the missing
     * directories on the way.
     */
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
