// Stand-in for the platform type com.melvaza.livesite.rules.ui.provider.ProviderService: offers the entries of a store folder as the choices of a rule editor provider.
package com.melvaza.livesite.rules.ui.provider;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;

public class ProviderService {

    /**
     * Lists the folder named by the vpath, or its sub-folder named by parent, one node per entry:
     * id (area-relative path), name, leaf, and the provider's name.
     */
    public ProviderResult executeProvider(CSClient client, String name, String parent, String vpath, Locale locale)
            throws CSException {
        ProviderResult result = new ProviderResult();
        if (vpath == null || vpath.isEmpty()) {
            return result;
        }
        CSVPath folder = new CSVPath(vpath);
        if (parent != null && !parent.isEmpty()) {
            folder = parent.startsWith("//") || parent.startsWith("/default/") ? new CSVPath(parent)
                    : folder.getArea().concat(parent.startsWith("/") ? parent.substring(1) : parent);
        }
        CSFile dir = client.getFile(folder);
        if (!(dir instanceof CSDir)) {
            return result;
        }
        CSNode[] children = ((CSDir) dir).getChildren();
        if (children == null) {
            return result;
        }
        for (CSNode child : children) {
            Map<String, Object> node = new LinkedHashMap<String, Object>();
            node.put("id", child.getVPath().getAreaRelativePath().toString());
            node.put("name", child.getVPath().getName());
            node.put("leaf", !(child instanceof CSDir));
            node.put("provider", name);
            result.getNodes().add(node);
        }
        return result;
    }
}
