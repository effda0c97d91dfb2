/*
 * Creates the branch taxonomy file in a workarea when the CS client finds nothing at its vpath.
 * The vpath is the workarea vpath joined to a fixed area-relative path. Missing parent directories
 * are created first. The new file is then filled with XML that holds two initial taxonomies and is
 * locked for edit.
 */
package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.dom4j.Dom4jUtils;
import com.melvaza.livesite.model.taxonomy.TaxonomyXml;
import com.melvaza.livesite.util.NodeHelper;
import com.melvaza.ui.teamsite.util.VpathUtils;

public final class TaxonomyUtils {

    private static final String CONTENT_TYPES_DESCRIPTION      = "A content item has only one type.";
    private static final String CONTENT_TYPES                  = "Content Types";
    private static final String CONTENT_CATEGORIES_DESCRIPTION = "A content item can have multiple categories.";
    private static final String CONTENT_CATEGORIES             = "Content Categories";

    private TaxonomyUtils() {
    }

    /**
     * Ensures that a workarea has a branch taxonomy file, creating and locking it if missing
     */
    public static void checkTaxonomyFile(CSDir workAreaDir, CSClient client) throws CSException {
        CSVPath dirVPath = workAreaDir.getVPath();
        String taxonomyFilePath = "iw/config/taxonomy/branch.taxonomies";
        // Example: a workarea vpath of /default/main/WORKAREA/wa gives
        // /default/main/WORKAREA/wa/iw/config/taxonomy/branch.taxonomies.
        String fileVPath=dirVPath.toString() + "/" + taxonomyFilePath;
        CSFile file = client.getFile(new CSVPath(fileVPath));
        if (file == null) {
            CSAreaRelativePath relativePath = new CSAreaRelativePath(taxonomyFilePath);
            // The parent directories are created under the workarea first, because the file can
            // only be made as a child of the last one.
            CSDir parentDir = VpathUtils.createDirsInPath(workAreaDir, relativePath.getParentPath());
            CSSimpleFile simpleFile = parentDir.createChildSimpleFile(relativePath.getName());
            // The XML is built in memory for the file's vpath, and the categories taxonomy is
            // added before the types taxonomy.
            TaxonomyXml taxXml = new TaxonomyXml(fileVPath);
            taxXml.createInitialTaxonomy("1001", CONTENT_CATEGORIES, CONTENT_CATEGORIES_DESCRIPTION);
            taxXml.createInitialTaxonomy("1000", CONTENT_TYPES, CONTENT_TYPES_DESCRIPTION);
            String xml = Dom4jUtils.toString(taxXml.getDocument());
            NodeHelper.writeFileData(simpleFile, xml);
            // The edit lock is requested only when the new file does not already report a lock.
            if(!simpleFile.isLocked()){
                simpleFile.lock("edit");
            }
        }
    }

}
