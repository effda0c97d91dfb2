// Stand-in for the platform type com.melvaza.livesite.optimostwinner.util.OptimostWinnerUtil: keeps a site's experiment pages in an XML file in the site folder.
package com.melvaza.livesite.optimostwinner.util;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerAssociation;
import com.melvaza.livesite.optimostwinner.model.PageInfo;

public final class OptimostWinnerUtil {

    /** The file in a site folder that lists its experiment pages. */
    public static final String META_FILE = "optimost-winner.xml";

    private OptimostWinnerUtil() {
    }

    public static CSSimpleFile getOptimostWinnerMetaFile(CSClient client, CSVPath siteVPath) throws CSException {
        CSFile file = client.getFile(siteVPath.concat(META_FILE));
        return file instanceof CSSimpleFile ? (CSSimpleFile) file : null;
    }

    public static CSSimpleFile createOptimostWinnerMetaFile(CSClient client, CSVPath siteVPath) throws CSException {
        Document doc = DocumentHelper.createDocument(DocumentHelper.createElement("optimost-winner"));
        return CsFileDal.writeText(client, siteVPath.concat(META_FILE), doc.asXML());
    }

    /** The site's experiment pages, or null when the site has no list yet. */
    public static OptimostWinnerAssociation getOptimostWinnerAssociation(CSClient client, CSVPath siteVPath)
            throws CSException, DocumentException {
        CSSimpleFile file = getOptimostWinnerMetaFile(client, siteVPath);
        if (file == null) {
            return null;
        }
        OptimostWinnerAssociation association = new OptimostWinnerAssociation();
        for (Element page : read(client, file).getRootElement().elements("page")) {
            association.getAssociations().add(new PageInfo(page.attributeValue("id"),
                    Integer.parseInt(page.attributeValue("version", "0")), page.attributeValue("vpath")));
        }
        return association;
    }

    /** Adds the page to the site's list when it takes part (CTL on), and removes it otherwise. */
    public static void updateOptimostWinnerAssociation(CSClient client, CSSimpleFile metaFile, boolean ctl,
            String siteId, PageInfo pageInfo) throws CSException, DocumentException {
        Document doc = read(client, metaFile);
        Element root = doc.getRootElement();
        root.addAttribute("site", siteId);
        for (Element page : root.elements("page")) {
            if (pageInfo.equals(new PageInfo(page.attributeValue("id"), 0, page.attributeValue("vpath")))) {
                root.remove(page);
            }
        }
        if (ctl) {
            root.addElement("page").addAttribute("id", pageInfo.getPageId())
                    .addAttribute("version", String.valueOf(pageInfo.getVersion()))
                    .addAttribute("vpath", pageInfo.getvPath());
        }
        CsFileDal.writeText(client, metaFile.getVPath(), doc.asXML());
    }

    private static Document read(CSClient client, CSSimpleFile file) throws CSException, DocumentException {
        String text = CsFileDal.readText(client, file.getVPath());
        if (text == null || text.trim().isEmpty()) {
            return DocumentHelper.createDocument(DocumentHelper.createElement("optimost-winner"));
        }
        return DocumentHelper.parseText(text);
    }
}
