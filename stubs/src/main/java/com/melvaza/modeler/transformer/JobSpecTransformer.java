// Stand-in for the platform type com.melvaza.modeler.transformer.JobSpecTransformer: takes the job specification out of an expanded workflow model.
package com.melvaza.modeler.transformer;

import com.melvaza.modeler.common.exceptions.ModelerException;
import com.melvaza.xml100.xml.XMLUtil;

import java.io.StringWriter;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JobSpecTransformer {

    /**
     * The job specification is the model's "workflow" element (the root or the first one inside
     * it), as a document of its own; null when the model has none.
     */
    public String transformModel(String expandedModel, Locale locale) throws ModelerException {
        if (expandedModel == null) {
            return null;
        }
        Document doc;
        try {
            doc = XMLUtil.stringToDOM(expandedModel);
        } catch (Exception e) {
            throw new ModelerException("The expanded model is not well-formed XML", e);
        }
        Element root = doc.getDocumentElement();
        Element workflow = null;
        if ("workflow".equals(root.getTagName())) {
            workflow = root;
        } else {
            NodeList found = root.getElementsByTagName("workflow");
            if (found.getLength() > 0) {
                workflow = (Element) found.item(0);
            }
        }
        return workflow == null ? null : toXml(workflow);
    }

    static String toXml(Node node) throws ModelerException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new ModelerException("Failed to write the model XML", e);
        }
    }
}
