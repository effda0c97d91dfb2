// Stand-in for the platform type com.melvaza.ui.teamsite.util.DependencyUtils: lists the assets associated with a file.
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.teamsite.dependency.DependencyInfo;

import java.util.ArrayList;
import java.util.List;

public final class DependencyUtils {

    private static final int KIND_HOLE = 3;

    private DependencyUtils() {
    }

    /**
     * The file's child associations of every type, broken ones included; with latestVersionOnly,
     * deleted assets are left out.
     */
    public static List<DependencyInfo> getAssociations(CSClient client, CSFile file, boolean latestVersionOnly)
            throws CSException {
        List<DependencyInfo> result = new ArrayList<DependencyInfo>();
        for (CSAssociation association : file.getChildAssociations(null, false, true)) {
            CSAssociatable child = association.getChild();
            if (latestVersionOnly && child instanceof CSNode && ((CSNode) child).getKind() == KIND_HOLE) {
                continue;
            }
            result.add(new DependencyInfo(child, association.getType(), file.getName(), file.getVPath()));
        }
        return result;
    }

    public static List<DependencyInfo> getChildAssociations(CSClient client, CSFile file, String type, boolean recursive,
            boolean includeBroken) throws CSException {
        List<DependencyInfo> result = new ArrayList<DependencyInfo>();
        for (CSAssociation association : file.getChildAssociations(type, recursive, includeBroken)) {
            result.add(new DependencyInfo(association.getChild(), type, file.getName(), file.getVPath()));
        }
        return result;
    }
}
