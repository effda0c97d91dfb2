package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.dom4j.Dom4jUtils;

import de.odysseus.staxon.json.JsonXMLConfig;
import de.odysseus.staxon.json.JsonXMLConfigBuilder;
import de.odysseus.staxon.json.JsonXMLInputFactory;
import de.odysseus.staxon.json.JsonXMLOutputFactory;
import de.odysseus.staxon.xml.util.PrettyXMLEventWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 
 * Data model holding a dom4j Element.<br/>
 * <br/>
 * It can be created from a JSON string or stream and serialized back
 * to a JSON string.
 * 
 */
public class XmlDataModel extends GenericDataModel<Element> {

	/**
	 * Static JSON configuration used when writing JSON.
	 * 
	 */
	protected static JsonXMLConfig outputConfig = new JsonXMLConfigBuilder()
			.autoArray(true).autoPrimitive(true).prettyPrint(true).build();

	/**
	 * Static JSON configuration used when reading JSON.
	 * 
	 */
	protected static JsonXMLConfig inputConfig = new JsonXMLConfigBuilder()
			.multiplePI(false).build();

	/**
	 * Directly creates XMLService Model from Element.
	 * 
	 * @param data
	 *            the Dom4j Element
	 */
	public XmlDataModel(Element data) {
		super(data);
	}

	/**
	 * Creates XMLService Model from JSON string.
	 * 
	 * @param json
	 *            JSON object
	 * @return the XmlDataModel with data based on JSON input
	 */
	public static XmlDataModel fromJson(String json) {
		try {
			// The string is encoded as UTF-8 so the stream overload reads the same bytes; UTF-8 is
			// always supported, so the catch only satisfies the checked exception.
			return fromJson(new ByteArrayInputStream(json.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Converts JSON object to XMLService Model.
	 * 
	 * @param input
	 *            stream containing JSON object
	 * @return XMLService Model based on JSON input
	 */
	public static XmlDataModel fromJson(InputStream input) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Reads JSON as XML events using inputConfig, with multiple processing instructions
			// turned off.
			XMLEventReader reader = (new JsonXMLInputFactory(inputConfig))
					.createXMLEventReader(input);
			XMLEventWriter writer = XMLOutputFactory.newInstance()
					.createXMLEventWriter(output, "UTF-8");
			// The pretty writer indents the intermediate XML before dom4j parses it.
			writer = new PrettyXMLEventWriter(writer);
			writer.add(reader);
			// Both streams are closed before output is read, so buffered events are flushed into
			// the text that gets parsed.
			reader.close();
			writer.close();
			Document doc = Dom4jUtils.newDocument(output.toString("UTF-8"));
			return new XmlDataModel(doc.getRootElement());
		} catch (Exception e) {
			LOG.error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Serialize the XMLService Model to JSON.
	 * 
	 * @return JSON String
	 */
	@Override
	public String toJson() {
		// A null element serializes to an empty string, not to a JSON null.
		if (null != data) {
			try {
				InputStream input = new ByteArrayInputStream(
						data.asXML().getBytes("UTF-8"));
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				XMLEventReader reader = XMLInputFactory.newInstance()
						.createXMLEventReader(input);
				XMLEventWriter writer = (new JsonXMLOutputFactory(outputConfig))
						.createXMLEventWriter(output);
				// Converts the element's XML events to JSON with outputConfig: arrays and
				// primitives are detected automatically and the output is pretty-printed.
				writer.add(reader);
				reader.close();
				writer.close();
				return output.toString("UTF-8");
			} catch (Exception e) {
				// Before rethrowing, the error message is recorded on the model and it is marked
				// unsuccessful.
				LOG.error(e);
				this.addMessage(e.getMessage());
				this.setSuccess(false);
				throw new RuntimeException(e);
			}
		} else {
			return "";
		}
	}

	private static final Log LOG = LogFactory.getLog(XmlDataModel.class);

}
