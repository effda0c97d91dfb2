// Stand-in for the platform type com.melvaza.ui.formspub.utils.TemplateManagerImpl: the project's own TemplateManagerImpl, plus the presentation templates found in a data type's presentation folder.
package com.melvaza.ui.formspub.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Categories and data types come from the templating configuration, as the project's own
 * TemplateManagerImpl reads it. A type's presentation templates are the .tpl and .xsl files of its
 * presentation folder in the area; for a null path, of its presentation folder under the platform's
 * configuration folder (beside templating.cfg).
 */
public class TemplateManagerImpl extends com.hp.wcm.wcmservice.utils.formspub.TemplateManagerImpl
        implements TemplateManager {

    private static final int KIND_FILE = 1;

    private final CSClient client;
    private final TSTPathUtils paths = TemplateManagerFactory.tstPathUtils();

    public TemplateManagerImpl(CSClient client) throws Exception {
        super(client);
        this.client = client;
    }

    /** The presentation template file names in order, or null when the type has no presentation folder. */
    @Override
    public String[] getPTs(String category, String type, CSVPath path) throws CSException {
        String ptDir = paths.getPTDirPath(category, type);
        if (path == null) {
            return ptDir == null ? null : configPTs(category, type, ptDir);
        }
        CSVPath area = path.getArea();
        CSNode dir = area == null || ptDir == null ? null : lookup(area.concat(ptDir));
        if (!(dir instanceof CSDir)) {
            return null;
        }
        List<String> pts = new ArrayList<String>();
        for (CSNode child : ((CSDir) dir).getChildren()) {
            if (child.getKind() == KIND_FILE && isPTValid(category, type, child.getName())) {
                pts.add(child.getName());
            }
        }
        Collections.sort(pts);
        return pts.toArray(new String[0]);
    }

    @Override
    public boolean isPTValid(String category, String type, String ptName) {
        return category != null && !category.isEmpty() && type != null && !type.isEmpty() && ptName != null
                && (ptName.endsWith(".tpl") || ptName.endsWith(".xsl"));
    }

    private String[] configPTs(String category, String type, String ptDir) throws CSException {
        File dir;
        try {
            dir = new File(InstalledLocations.getInstance().getIwconfigs(), ptDir);
        } catch (UtildClientException e) {
            throw new CSException(e);
        }
        String[] names = dir.list();
        if (names == null) {
            return null;
        }
        List<String> pts = new ArrayList<String>();
        for (String name : names) {
            if (new File(dir, name).isFile() && isPTValid(category, type, name)) {
                pts.add(name);
            }
        }
        Collections.sort(pts);
        return pts.toArray(new String[0]);
    }

    private CSNode lookup(CSVPath vpath) throws CSException {
        return client.getRoot().lookupByVPath(vpath);
    }
}
