// Stand-in for the platform type com.melvaza.wcm.service.verbalization.TaxonomyExplorerService: browses the categories of an area's branch taxonomy file in the store.
package com.melvaza.wcm.service.verbalization;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.taxonomy.service.TaxonomyServiceException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The taxonomy file is &lt;area&gt;/iw/config/taxonomy/branch.taxonomies: Taxonomy elements (ID,
 * Name, Description) holding nested category elements, each with an ID and a Name. A category is
 * given as a map: uid, name, description, parentUid, hasChildren, path. Without a LiveSiteContext
 * the file is read with the content store client of the current request.
 */
public class TaxonomyExplorerService {

    private static final String TAXONOMY_FILE = "iw/config/taxonomy/branch.taxonomies";

    /**
     * The previously chosen categories: the string lists their uids, separated by commas,
     * semicolons, bars or spaces, each optionally followed by ":" and a tag. "taggedCategoryMap"
     * maps each uid to its tag (or true); "categoriesForUids" lists the categories found, in order.
     */
    public Map<String, Object> processPrevSelections(String taggedCategories, String taxonomyId, String areaVPath)
            throws TaxonomyServiceException {
        Element taxonomy = findTaxonomy(read(currentClient(), areaVPath), taxonomyId);
        Map<String, Object> tagged = new LinkedHashMap<String, Object>();
        for (String token : StringUtils.defaultString(taggedCategories).split("[,;|\\s]+")) {
            if (!token.isEmpty()) {
                int colon = token.indexOf(':');
                tagged.put(colon > 0 ? token.substring(0, colon) : token,
                        colon > 0 ? token.substring(colon + 1) : Boolean.TRUE);
            }
        }
        List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
        for (String uid : tagged.keySet()) {
            Element category = taxonomy == null ? null : findById(taxonomy, uid);
            if (category != null && category != taxonomy) {
                categories.add(toMap(category, taxonomy));
            }
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("taggedCategoryMap", tagged);
        result.put("categoriesForUids", categories);
        return result;
    }

    /**
     * "isTaxonomyValid" tells whether the taxonomy exists; "childCategories" lists the children of
     * the parent category (of the taxonomy itself when no parent is given).
     */
    public Map<String, Object> processBrowse(String parentUid, String taxonomyId, String areaVPath, String whichUI,
            LiveSiteContext context) throws TaxonomyServiceException {
        CSClient client = context != null && context.getCSClient() != null ? context.getCSClient() : currentClient();
        Element taxonomy = findTaxonomy(read(client, areaVPath), taxonomyId);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("isTaxonomyValid", taxonomy != null);
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        if (taxonomy != null) {
            Element parent = StringUtils.isBlank(parentUid) ? taxonomy : findById(taxonomy, parentUid);
            for (Element child : parent == null ? new ArrayList<Element>() : categories(parent)) {
                children.add(toMap(child, taxonomy));
            }
        }
        result.put("childCategories", children);
        return result;
    }

    private static CSClient currentClient() throws TaxonomyServiceException {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        Object client = attributes == null ? null : attributes.getAttribute("iw.csclient", RequestAttributes.SCOPE_REQUEST);
        if (!(client instanceof CSClient)) {
            throw new TaxonomyServiceException("SYSTEM_ERROR");
        }
        return (CSClient) client;
    }

    private static Document read(CSClient client, String areaVPath) throws TaxonomyServiceException {
        if (StringUtils.isBlank(areaVPath)) {
            throw new TaxonomyServiceException("INVALID_TAXONOMY_UID");
        }
        try {
            CSFile file = client.getFile(new CSVPath(StringUtils.removeEnd(areaVPath, "/") + "/" + TAXONOMY_FILE));
            if (!(file instanceof CSSimpleFile)) {
                throw new TaxonomyServiceException("INVALID_TAXONOMY_UID");
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            try (InputStream in = ((CSSimpleFile) file).getInputStream(false)) {
                return factory.newDocumentBuilder().parse(in);
            }
        } catch (TaxonomyServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new TaxonomyServiceException("SYSTEM_ERROR", e);
        }
    }

    private static Element findTaxonomy(Document doc, String taxonomyId) {
        for (Element taxonomy : categories(doc.getDocumentElement())) {
            if (id(taxonomy).equals(taxonomyId)) {
                return taxonomy;
            }
        }
        return null;
    }

    private static Element findById(Element root, String uid) {
        if (id(root).equals(uid)) {
            return root;
        }
        for (Element child : categories(root)) {
            Element found = findById(child, uid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The child elements that carry an id.
     */
    private static List<Element> categories(Element parent) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && !id((Element) node).isEmpty()) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Map<String, Object> toMap(Element category, Element taxonomy) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("uid", id(category));
        map.put("name", attribute(category, "Name", "name"));
        String description = "";
        NodeList nodes = category.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && "Description".equalsIgnoreCase(nodes.item(i).getNodeName())) {
                description = nodes.item(i).getTextContent().trim();
            }
        }
        map.put("description", description);
        Node parent = category.getParentNode();
        map.put("parentUid", parent == taxonomy ? id(taxonomy) : parent instanceof Element ? id((Element) parent) : "");
        map.put("hasChildren", !categories(category).isEmpty());
        List<String> path = new ArrayList<String>();
        for (Node node = category; node instanceof Element && node != taxonomy; node = node.getParentNode()) {
            path.add(0, attribute((Element) node, "Name", "name"));
        }
        map.put("path", String.join("/", path));
        return map;
    }

    private static String id(Element element) {
        return attribute(element, "ID", "id", "uid", "UID");
    }

    private static String attribute(Element element, String... names) {
        for (String name : names) {
            if (element.hasAttribute(name)) {
                return element.getAttribute(name);
            }
        }
        return "";
    }
}
