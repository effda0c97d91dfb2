// Stand-in for the platform type com.melvaza.modeler.transformer.ModelTransformer: expands a workflow model with the values of an instantiation.
package com.melvaza.modeler.transformer;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.modeler.common.entities.FilesVariable;
import com.melvaza.modeler.common.exceptions.ModelerException;
import com.melvaza.modeler.common.exceptions.ModelerScriptException;
import com.melvaza.xml100.xml.XMLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * In the model XML each ${name} takes the value the config map has for name (XML escaped; a
 * name with no value is left as it is), and each empty "files" element gets a "file" element
 * (path, comment) for every file attached under $IW_WFM_FILES. Script tags are not run by the
 * stand-in, so a model with "script" elements is refused.
 */
public class ModelTransformer {

    public static final String WORKFLOW_XML_API_VARIABLES = "$IW_WORKFLOW_XML_API_VARIABLES";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    @SuppressWarnings("rawtypes")
    public String transformModel(CSClient client, String modelFileName, Map config, String modelXml, String modelName,
            String wfmWorkflowId) throws ModelerException, ModelerScriptException {
        if (modelXml == null) {
            throw new ModelerException("The workflow model " + modelName + " could not be read");
        }
        Matcher m = PLACEHOLDER.matcher(modelXml);
        StringBuffer expanded = new StringBuffer();
        while (m.find()) {
            Object value = config.get(m.group(1));
            String text = value == null || value instanceof Map ? m.group() : escape(valueText(value));
            m.appendReplacement(expanded, Matcher.quoteReplacement(text));
        }
        m.appendTail(expanded);

        Document doc;
        try {
            doc = XMLUtil.stringToDOM(expanded.toString());
        } catch (Exception e) {
            throw new ModelerException("The workflow model " + modelName + " is not well-formed XML", e);
        }
        NodeList scripts = doc.getElementsByTagName("script");
        if (scripts.getLength() > 0) {
            Map<String, String> errors = new HashMap<String, String>();
            for (int i = 0; i < scripts.getLength(); i++) {
                Element script = (Element) scripts.item(i);
                String id = script.hasAttribute("id") ? script.getAttribute("id") : "script" + i;
                errors.put(id, "model scripts are not run by the platform stand-in");
            }
            throw new ModelerScriptException(errors);
        }
        Object files = config.get("$IW_WFM_FILES");
        if (files instanceof List) {
            NodeList filesElements = doc.getElementsByTagName("files");
            for (int i = 0; i < filesElements.getLength(); i++) {
                Element filesElement = (Element) filesElements.item(i);
                if (filesElement.getElementsByTagName("file").getLength() > 0) {
                    continue;
                }
                for (Object o : (List) files) {
                    if (o instanceof FilesVariable) {
                        FilesVariable file = (FilesVariable) o;
                        Element fileElement = doc.createElement("file");
                        fileElement.setAttribute("path", file.getFilePath());
                        fileElement.setAttribute("comment", file.getFileComment() == null ? "" : file.getFileComment());
                        filesElement.appendChild(fileElement);
                    }
                }
            }
        }
        return JobSpecTransformer.toXml(doc);
    }

    @SuppressWarnings("rawtypes")
    private static String valueText(Object value) {
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (List) value) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(o instanceof FilesVariable ? ((FilesVariable) o).getFilePath() : String.valueOf(o));
            }
            return sb.toString();
        }
        return String.valueOf(value);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
