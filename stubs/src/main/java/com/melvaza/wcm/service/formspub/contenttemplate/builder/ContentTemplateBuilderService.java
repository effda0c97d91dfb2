// Stand-in for the platform type com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderService: writes data capture templates into workareas and keeps categories and data types in templating.cfg.
package com.melvaza.wcm.service.formspub.contenttemplate.builder;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.serverutils100.InstalledLocations;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A data type's folder in a workarea, templatedata/&lt;category&gt;/&lt;type&gt;, holds its data capture
 * template datacapture.cfg and the data folder of its content items. Categories and data types, with
 * their settings, are kept in templating.cfg in the platform's configuration folder:
 * &lt;templating&gt;&lt;category name&gt;&lt;data-type name dcr-type dcr-renaming items-per-page&gt;
 * &lt;allowed/&gt;&lt;viewoptions .../&gt;&lt;locations&gt;&lt;branch vpath-regex/&gt;...
 */
public class ContentTemplateBuilderService {

    private static final String STATUS_OK = "OK";
    private static final String TEMPLATE_ROOT = "templatedata";
    private static final String DCT_NAME = "datacapture.cfg";

    ContentTemplateBuilderService() {
    }

    public ContentTemplateBuilderResponse createNewContentTemplate(ContentTemplateBuilderRequest request)
            throws ContentTemplateBuilderException {
        ContentTemplateDataTypeModel model = checkModel(request.getCategoryType());
        String dct = checkDct(request.getDctCfgFile());
        if (request.getCurrentWorkArea() == null) {
            throw new ContentTemplateBuilderException("ERROR_WRITE_PERMISSION_WORKAREA", null);
        }
        writeDct(request.getCurrentWorkArea(), model, dct);
        List<String> failed = writeDct(request.getWorkAreaList(), model, dct);
        synchronized (this) {
            Document cfg = readCfg();
            if (findType(cfg, model.getCategoryName(), model.getDataTypeName()) != null) {
                throw new ContentTemplateBuilderException("ERROR_CREATE_DCT_FILE", null);
            }
            List<String> locations = merge(model.getLocations(), request.getAddLocationEntryList(), null);
            model.setLocations(locations);
            putType(cfg, model);
            writeCfg(cfg);
        }
        return new ContentTemplateBuilderResponse(STATUS_OK, model, dct, request.getUpdateCIs(), failed);
    }

    public ContentTemplateBuilderResponse updateContentTemplate(ContentTemplateBuilderRequest request)
            throws ContentTemplateBuilderException {
        ContentTemplateDataTypeModel model = checkModel(request.getCategoryType());
        List<String> failed = new ArrayList<String>();
        String dct = request.getDctCfgFile();
        if (request.isDctFileUpdated()) {
            dct = checkDct(dct);
            if (request.getCurrentWorkArea() == null) {
                throw new ContentTemplateBuilderException("ERROR_WRITE_PERMISSION_WORKAREA", null);
            }
            writeDct(request.getCurrentWorkArea(), model, dct);
            failed.addAll(writeDct(request.getOverWriteLocationList(), model, dct));
        }
        if (request.getNewlyAddedLocationList() != null && !request.getNewlyAddedLocationList().isEmpty()) {
            failed.addAll(writeDct(request.getNewlyAddedLocationList(), model,
                    dct != null ? checkDct(dct) : readDct(request.getCurrentWorkArea(), model)));
        }
        synchronized (this) {
            Document cfg = readCfg();
            Element type = findType(cfg, model.getCategoryName(), model.getDataTypeName());
            if (type == null) {
                throw new ContentTemplateBuilderException("ERROR_GET_CATEGORY_DCT_DETAILS", null);
            }
            List<String> saved = toModel(type).getLocations();
            if (request.isCategoryDctUpdated()) {
                model.setLocations(merge(model.getLocations(), request.getAddLocationEntryList(),
                        request.getRemovedLocationList()));
            } else {
                model = toModel(type);
                model.setLocations(merge(saved, request.getAddLocationEntryList(), request.getRemovedLocationList()));
            }
            type.getParentNode().removeChild(type);
            putType(cfg, model);
            writeCfg(cfg);
        }
        return new ContentTemplateBuilderResponse(STATUS_OK, model, dct, request.getUpdateCIs(), failed);
    }

    public ContentTemplateBuilderResponse getContentTemplateDetails(ContentTemplateBuilderRequest request)
            throws ContentTemplateBuilderException {
        ContentTemplateDataTypeModel asked = checkModel(request.getCategoryType());
        Element type;
        synchronized (this) {
            type = findType(readCfg(), asked.getCategoryName(), asked.getDataTypeName());
        }
        if (type == null) {
            throw new ContentTemplateBuilderException("ERROR_GET_CATEGORY_DCT_DETAILS", null);
        }
        ContentTemplateDataTypeModel model = toModel(type);
        String dct = readDct(request.getCurrentWorkArea(), model);
        return new ContentTemplateBuilderResponse(STATUS_OK, model, dct, false, new ArrayList<String>());
    }

    /**
     * Category names mapped to their data type names, in the order of templating.cfg.
     */
    public Map<String, List<String>> getCategoriesWithTypes(CSClient client) throws ContentTemplateBuilderException {
        Map<String, List<String>> categories = new LinkedHashMap<String, List<String>>();
        Document cfg;
        synchronized (this) {
            cfg = readCfg();
        }
        for (Element category : children(cfg.getDocumentElement(), "category")) {
            List<String> types = new ArrayList<String>();
            for (Element type : children(category, "data-type")) {
                types.add(type.getAttribute("name"));
            }
            categories.put(category.getAttribute("name"), types);
        }
        return categories;
    }

    private static ContentTemplateDataTypeModel checkModel(ContentTemplateDataTypeModel model)
            throws ContentTemplateBuilderException {
        if (model == null || !isName(model.getCategoryName()) || !isName(model.getDataTypeName())) {
            throw new ContentTemplateBuilderException("ERROR_GET_CATEGORY_DCT_DETAILS", null);
        }
        return model;
    }

    private static boolean isName(String name) {
        return StringUtils.isNotBlank(name) && !name.contains("/") && !name.contains("\\") && !name.contains("..");
    }

    /**
     * The data capture template must be well-formed XML.
     */
    private static String checkDct(String dct) throws ContentTemplateBuilderException {
        if (StringUtils.isBlank(dct)) {
            throw new ContentTemplateBuilderException("ERROR_DCT_VALIDATION", null);
        }
        try {
            parse(dct);
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_DCT_VALIDATION", e);
        }
        return dct;
    }

    private static CSAreaRelativePath dctPath(ContentTemplateDataTypeModel model) {
        return new CSAreaRelativePath(TEMPLATE_ROOT + "/" + model.getCategoryName() + "/" + model.getDataTypeName()
                + "/" + DCT_NAME);
    }

    private static List<String> writeDct(List<CSWorkarea> workareas, ContentTemplateDataTypeModel model, String dct) {
        List<String> failed = new ArrayList<String>();
        for (CSWorkarea workarea : workareas == null ? new ArrayList<CSWorkarea>() : workareas) {
            try {
                writeDct(workarea, model, dct);
            } catch (Exception e) {
                failed.add(String.valueOf(workarea.getVPath()));
            }
        }
        return failed;
    }

    private static void writeDct(CSWorkarea workarea, ContentTemplateDataTypeModel model, String dct)
            throws ContentTemplateBuilderException {
        CSAreaRelativePath path = dctPath(model);
        CSDir dir;
        try {
            dir = workarea.getRootDir();
            StringBuilder dirPath = new StringBuilder();
            for (String segment : path.getParentPath().toString().split("/")) {
                if (segment.isEmpty()) {
                    continue;
                }
                dirPath.append(dirPath.length() == 0 ? "" : "/").append(segment);
                CSFile existing = workarea.getFile(new CSAreaRelativePath(dirPath.toString()));
                dir = existing instanceof CSDir ? (CSDir) existing : dir.createChildDirectory(segment);
            }
            if (!(workarea.getFile(new CSAreaRelativePath(dirPath + "/data")) instanceof CSDir)) {
                dir.createChildDirectory("data");
            }
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_CREATE_DIRECTORY", e);
        }
        try {
            CSFile existing = workarea.getFile(path);
            CSSimpleFile file = existing instanceof CSSimpleFile ? (CSSimpleFile) existing
                    : dir.createChildSimpleFile(path.getName());
            byte[] bytes = dct.getBytes(StandardCharsets.UTF_8);
            file.write(bytes, 0, bytes.length, true);
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_CREATE_DCT_FILE", e);
        }
    }

    private static String readDct(CSWorkarea workarea, ContentTemplateDataTypeModel model)
            throws ContentTemplateBuilderException {
        try {
            CSFile file = workarea == null ? null : workarea.getFile(dctPath(model));
            if (!(file instanceof CSSimpleFile)) {
                throw new ContentTemplateBuilderException("ERROR_GET_DCT_FILE", null);
            }
            try (InputStream in = ((CSSimpleFile) file).getInputStream(false)) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (ContentTemplateBuilderException e) {
            throw e;
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_GET_DCT_FILE", e);
        }
    }

    /**
     * The saved entries plus the added ones, less the removed ones, without repeats.
     */
    private static List<String> merge(List<String> locations, List<String> added, List<String> removed) {
        Set<String> result = new LinkedHashSet<String>();
        if (locations != null) {
            result.addAll(locations);
        }
        if (added != null) {
            result.addAll(added);
        }
        if (removed != null) {
            result.removeAll(removed);
        }
        return new ArrayList<String>(result);
    }

    private static void putType(Document cfg, ContentTemplateDataTypeModel model) throws ContentTemplateBuilderException {
        Element category = null;
        for (Element candidate : children(cfg.getDocumentElement(), "category")) {
            if (candidate.getAttribute("name").equals(model.getCategoryName())) {
                category = candidate;
            }
        }
        if (category == null) {
            category = cfg.createElement("category");
            category.setAttribute("name", model.getCategoryName());
            cfg.getDocumentElement().appendChild(category);
        }
        Element type = cfg.createElement("data-type");
        type.setAttribute("name", model.getDataTypeName());
        setAttribute(type, "dcr-type", model.getDcrStyle());
        setAttribute(type, "dcr-renaming", model.getDcrRenaming());
        type.setAttribute("items-per-page", String.valueOf(model.getItemsPerPage()));
        if (StringUtils.isNotBlank(model.getAllowedTag())) {
            try {
                Element allowed = parse(model.getAllowedTag()).getDocumentElement();
                Node imported = cfg.importNode(allowed, true);
                if (!"allowed".equals(allowed.getNodeName())) {
                    Element wrapper = cfg.createElement("allowed");
                    wrapper.appendChild(imported);
                    imported = wrapper;
                }
                type.appendChild(imported);
            } catch (Exception e) {
                throw new ContentTemplateBuilderException("ERROR_UPDATE_TEMPLATING_FILE", e);
            }
        }
        Element view = cfg.createElement("viewoptions");
        setAttribute(view, "actionlist", model.getActionList());
        view.setAttribute("showtree", String.valueOf(model.isShowTree()));
        setAttribute(view, "dcr-renamable", model.getDcrRenamable());
        setAttribute(view, "cssurl", model.getCssURL());
        setAttribute(view, "dcr-autonaming", model.getDcrAutoRenaming());
        setAttribute(view, "replicant-render", model.getReplicantRender());
        setAttribute(view, "container-render", model.getContainerRenderType());
        view.setAttribute("children-collapse-threshold", String.valueOf(model.getChildCollapseThreshold()));
        type.appendChild(view);
        Element locations = cfg.createElement("locations");
        for (String location : model.getLocations() == null ? new ArrayList<String>() : model.getLocations()) {
            Element branch = cfg.createElement("branch");
            branch.setAttribute("vpath-regex", location);
            locations.appendChild(branch);
        }
        type.appendChild(locations);
        category.appendChild(type);
    }

    private static ContentTemplateDataTypeModel toModel(Element type) throws ContentTemplateBuilderException {
        ContentTemplateDataTypeModel model = new ContentTemplateDataTypeModel();
        model.setCategoryName(((Element) type.getParentNode()).getAttribute("name"));
        model.setDataTypeName(type.getAttribute("name"));
        model.setDcrStyle(attribute(type, "dcr-type"));
        model.setDcrRenaming(attribute(type, "dcr-renaming"));
        model.setItemsPerPage(number(attribute(type, "items-per-page")));
        for (Element allowed : children(type, "allowed")) {
            model.setAllowedTag(serialize(allowed));
        }
        for (Element view : children(type, "viewoptions")) {
            model.setActionList(attribute(view, "actionlist"));
            model.setShowTree(Boolean.parseBoolean(attribute(view, "showtree")));
            model.setDcrRenamable(attribute(view, "dcr-renamable"));
            model.setCssURL(attribute(view, "cssurl"));
            model.setDcrAutoRenaming(attribute(view, "dcr-autonaming"));
            model.setReplicantRender(attribute(view, "replicant-render"));
            model.setContainerRenderType(attribute(view, "container-render"));
            model.setChildCollapseThreshold(number(attribute(view, "children-collapse-threshold")));
        }
        List<String> locations = new ArrayList<String>();
        for (Element list : children(type, "locations")) {
            for (Element branch : children(list, "branch")) {
                locations.add(branch.getAttribute("vpath-regex"));
            }
        }
        model.setLocations(locations);
        return model;
    }

    private static Element findType(Document cfg, String categoryName, String typeName) {
        for (Element category : children(cfg.getDocumentElement(), "category")) {
            if (category.getAttribute("name").equals(categoryName)) {
                for (Element type : children(category, "data-type")) {
                    if (type.getAttribute("name").equals(typeName)) {
                        return type;
                    }
                }
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static File cfgFile() throws ContentTemplateBuilderException {
        try {
            return new File(InstalledLocations.getInstance().getIwconfigs(), "templating.cfg");
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_GET_CATEGORY_TYPES", e);
        }
    }

    private static Document readCfg() throws ContentTemplateBuilderException {
        File file = cfgFile();
        try {
            if (!file.isFile()) {
                Document cfg = builder().newDocument();
                cfg.appendChild(cfg.createElement("templating"));
                return cfg;
            }
            return builder().parse(file);
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_GET_CATEGORY_TYPES", e);
        }
    }

    private static void writeCfg(Document cfg) throws ContentTemplateBuilderException {
        File file = cfgFile();
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(cfg), new StreamResult(file));
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_UPDATE_TEMPLATING_FILE", e);
        }
    }

    private static String serialize(Element element) throws ContentTemplateBuilderException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new ContentTemplateBuilderException("ERROR_GET_CATEGORY_DCT_DETAILS", e);
        }
    }

    private static Document parse(String xml) throws Exception {
        return builder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * A document type declaration is allowed (data capture templates name theirs), but nothing
     * outside the document is loaded.
     */
    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }
}
