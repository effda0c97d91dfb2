// Stand-in for the platform type com.melvaza.ui.teamsite.dependency.DependencyInfo: an asset associated with a file, and where it lies.
package com.melvaza.ui.teamsite.dependency;

import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;

public class DependencyInfo {

    private static final int AREA_WORKAREA = 0;

    private final CSAssociatable asset;
    private final String associationType;
    private final String primaryAssetName;
    private final String fileName;
    private final String vpath;
    private final String workareaVpath;
    private final boolean crossBranch;

    /** The asset associated, through an association of the given type, with the primary file at primaryVPath. */
    public DependencyInfo(CSAssociatable asset, String associationType, String primaryAssetName, CSVPath primaryVPath) {
        this.asset = asset;
        this.associationType = associationType;
        this.primaryAssetName = primaryAssetName;
        // A broken asset (no file at its path) is known only by its text form, its vpath.
        CSVPath assetVPath = asset instanceof CSNode ? ((CSNode) asset).getVPath()
                : asset != null && String.valueOf(asset).startsWith("/") ? new CSVPath(String.valueOf(asset)) : null;
        this.fileName = assetVPath == null ? "" : assetVPath.getName();
        this.vpath = assetVPath == null ? "" : assetVPath.toString();
        CSVPath assetBranch = assetVPath == null ? null : assetVPath.getBranch();
        CSVPath primaryBranch = primaryVPath == null ? null : primaryVPath.getBranch();
        this.crossBranch = assetBranch != null && primaryBranch != null && !assetBranch.equalsIgnoreServer(primaryBranch);
        if (assetVPath == null || assetVPath.getAreaType() < 0) {
            this.workareaVpath = null;
        } else if (assetVPath.getAreaType() == AREA_WORKAREA) {
            this.workareaVpath = assetVPath.toString();
        } else if (!crossBranch && primaryVPath != null && primaryVPath.getAreaType() == AREA_WORKAREA) {
            // An asset seen in staging or an edition is reported at its place in the primary's workarea.
            this.workareaVpath = primaryVPath.getArea().concat(assetVPath.getAreaRelativePath().toString()).toString();
        } else {
            this.workareaVpath = null;
        }
    }

    public CSAssociatable getAsset() {
        return asset;
    }

    public String getAssociationType() {
        return associationType;
    }

    public String getPrimaryAssetName() {
        return primaryAssetName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getVpath() {
        return vpath;
    }

    /** The asset's vpath in a workarea, or null when it has none there. */
    public String getWorkareaVpath() {
        return workareaVpath;
    }

    /** True when the asset lies on another branch than the primary file. */
    public boolean isCrossBranch() {
        return crossBranch;
    }
}
