// Stand-in for the platform type com.melvaza.wcm.service.utils.AssociationUtil: keeps a site's page alias file in step when a folder of pages is renamed or deleted.
package com.melvaza.wcm.service.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The alias file is default.pagealias in the site folder:
 * {@code <PageAliases><PageAlias Alias="..." Page="<area-relative page path>"/></PageAliases>}.
 */
public final class AssociationUtil {

    private static final String ALIAS_FILE = "default.pagealias";

    private AssociationUtil() {
    }

    /**
     * Points the aliases of pages under the old folder (area-relative) at the same pages under the
     * new folder. The site is given by its folder or its site file.
     */
    public static void checkAndUpdatePageAliasFile(CSFile site, String oldFolderPath, String newFolderPath,
            String fileName, CSClient csClient) throws CSException {
        String oldPrefix = trim(oldFolderPath);
        String newPrefix = trim(newFolderPath);
        CSSimpleFile aliasFile = aliasFile(site, csClient);
        Document doc = read(aliasFile);
        if (doc == null || oldPrefix.isEmpty()) {
            return;
        }
        boolean changed = false;
        for (Element alias : doc.getRootElement().elements("PageAlias")) {
            String page = alias.attributeValue("Page");
            if (under(page, oldPrefix)) {
                alias.addAttribute("Page", newPrefix + page.substring(oldPrefix.length()));
                changed = true;
            }
        }
        if (changed) {
            write(aliasFile, doc);
        }
    }

    /**
     * Drops the aliases of pages under the folder (area-relative).
     */
    public static void deleteEntriesInPageAliasFile(CSFile site, String folderPath, CSClient csClient)
            throws CSException {
        String prefix = trim(folderPath);
        CSSimpleFile aliasFile = aliasFile(site, csClient);
        Document doc = read(aliasFile);
        if (doc == null || prefix.isEmpty()) {
            return;
        }
        List<Element> drop = new ArrayList<Element>();
        for (Element alias : doc.getRootElement().elements("PageAlias")) {
            if (under(alias.attributeValue("Page"), prefix)) {
                drop.add(alias);
            }
        }
        for (Element alias : drop) {
            doc.getRootElement().remove(alias);
        }
        if (!drop.isEmpty()) {
            write(aliasFile, doc);
        }
    }

    private static CSSimpleFile aliasFile(CSFile site, CSClient csClient) throws CSException {
        if (site == null) {
            return null;
        }
        CSVPath siteFolder = site instanceof CSDir ? site.getVPath() : site.getVPath().getParentPath();
        CSFile file = csClient.getFile(siteFolder.concat(ALIAS_FILE));
        return file instanceof CSSimpleFile ? (CSSimpleFile) file : null;
    }

    private static Document read(CSSimpleFile file) throws CSException {
        if (file == null) {
            return null;
        }
        String text = new String(file.read(0, -1), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            return DocumentHelper.parseText(text);
        } catch (DocumentException e) {
            throw new CSException(0, "Cannot parse " + file.getVPath(), e);
        }
    }

    private static void write(CSSimpleFile file, Document doc) throws CSException {
        byte[] data = doc.asXML().getBytes(StandardCharsets.UTF_8);
        file.write(data, 0, data.length, true);
    }

    private static boolean under(String page, String folder) {
        return page != null && (page.equals(folder) || page.startsWith(folder + "/"));
    }

    private static String trim(String path) {
        if (path == null) {
            return "";
        }
        String p = path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
