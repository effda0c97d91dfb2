// Stand-in for the platform type com.melvaza.ui.teamsite.util.DCRFURLMappingFileXMLUtils: keeps a workarea's friendly-URL mappings of data records in step with folder and type changes.
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.xml100.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The mappings of a workarea are the "mapping" elements of MAPPING_FILE in it, each with the
 * area-relative path of a data record (dcr), of its data capture template (dct) and its URL. A
 * workarea without the file has no mappings and nothing to change.
 */
public final class DCRFURLMappingFileXMLUtils {

    public static final String MAPPING_FILE = "iw/config/dcr-furl-mappings.xml";

    private DCRFURLMappingFileXMLUtils() {
    }

    /**
     * After a folder is deleted its records' mappings are removed; after it is renamed to
     * newFolderName they point at the records' new paths.
     */
    public static void synchronizeRenameDeleteOperations(CSClient client, String folderVpath, boolean deleted,
            String newFolderName) throws CSException {
        CSVPath folder = new CSVPath(folderVpath);
        if (folder.getArea() == null) {
            return;
        }
        String oldPrefix = folder.getAreaRelativePath().toString();
        String newPrefix = new CSVPath(oldPrefix).getParentPath().concat(newFolderName).toString().substring(1);
        Document doc = read(client, folder.getArea());
        if (doc == null) {
            return;
        }
        boolean changed = false;
        NodeList mappings = doc.getElementsByTagName("mapping");
        for (int i = mappings.getLength() - 1; i >= 0; i--) {
            Element mapping = (Element) mappings.item(i);
            String dcr = mapping.getAttribute("dcr");
            if (dcr.equals(oldPrefix) || dcr.startsWith(oldPrefix + "/")) {
                if (deleted) {
                    mapping.getParentNode().removeChild(mapping);
                } else {
                    mapping.setAttribute("dcr", newPrefix + dcr.substring(oldPrefix.length()));
                }
                changed = true;
            }
        }
        if (changed) {
            write(client, folder.getArea(), doc);
        }
    }

    /** The mappings made with the data capture template at dctPath are dropped, for it has been replaced. */
    public static void overwriteDCRFURLMappings(CSClient client, String dctPath) throws CSException {
        CSVPath dct = new CSVPath(dctPath);
        if (dct.getArea() == null) {
            return;
        }
        String dctRelative = dct.getAreaRelativePath().toString();
        Document doc = read(client, dct.getArea());
        if (doc == null) {
            return;
        }
        boolean changed = false;
        NodeList mappings = doc.getElementsByTagName("mapping");
        for (int i = mappings.getLength() - 1; i >= 0; i--) {
            Element mapping = (Element) mappings.item(i);
            if (dctRelative.equals(mapping.getAttribute("dct"))) {
                mapping.getParentNode().removeChild(mapping);
                changed = true;
            }
        }
        if (changed) {
            write(client, dct.getArea(), doc);
        }
    }

    private static Document read(CSClient client, CSVPath area) throws CSException {
        CSFile file = client.getFile(area.concat(MAPPING_FILE));
        if (!(file instanceof CSSimpleFile)) {
            return null;
        }
        try (InputStream in = ((CSSimpleFile) file).getInputStream(true)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return XMLUtil.stringToDOM(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (CSException e) {
            throw e;
        } catch (Exception e) {
            throw new CSException(e);
        }
    }

    private static void write(CSClient client, CSVPath area, Document doc) throws CSException {
        StringWriter out = new StringWriter();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            throw new CSException(e);
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ((CSSimpleFile) client.getFile(area.concat(MAPPING_FILE))).write(bytes, 0, bytes.length, true);
    }
}
