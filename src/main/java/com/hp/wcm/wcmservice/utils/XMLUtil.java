package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.livesite.dom4j.Dom4jUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jaxen.JaxenException;
import org.jaxen.dom4j.Dom4jXPath;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {
	private static final String DEFAULT_ENCODING = "UTF-8";

	private static final Logger LOGGER = Logger.getLogger(XMLUtil.class);
	public String getEncoding() {
		return DEFAULT_ENCODING;
	}
	
	/**
	 * Gets the reader, ensuring it has the required settings
	 * @return
	 */
	private static SAXReader getReader() throws SAXException{
		SAXReader reader = new SAXReader();
		reader.setEncoding(DEFAULT_ENCODING);
		
		// External DTDs and entities are not loaded, so parsing never fetches outside resources.
		reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		reader.setIgnoreComments(false );
		reader.setMergeAdjacentText( true );
		// Whitespace-only text is dropped and adjacent text merged, so element text may differ
		// from the raw file.
		reader.setStripWhitespaceText( true );
		reader.setValidation(false);
		return reader;
	}
	
	/**
	 * Writes the contents to file, creating the parent directories and the file if necessary
	 * @param file
	 * @param fileContent
	 * @throws IOException
	 */
	private static void write(File file, byte[] fileContent) throws IOException{
		if(!file.exists()){
			File dir = file.getParentFile();
			if(dir != null && !dir.exists()){
				// A failed mkdirs is not checked; the later open then fails with an IOException.
				dir.mkdirs();
			}
			file.createNewFile();
		}
		// Existing content is overwritten, not appended. The stream is not closed if the write
		// throws.
		FileOutputStream outputStream = new FileOutputStream(file);
		outputStream.write(fileContent);
		outputStream.close();
	}
	
	/**
	 * Writes the text to the file
	 * @param file
	 * @param fileContent
	 * @throws IOException
	 */
	public static void writeText(File file, String fileContent) throws IOException{
		write(file, fileContent.getBytes(DEFAULT_ENCODING));
	}	
	
    /**
     * Parses the input stream, returning the Document
     * @param inputStream the inputstream to parse
     * @return the Document object
     */
    public static Document parse(InputStream inputStream) throws DocumentException, SAXException{
    	SAXReader xmlReader = getReader();
    	// The whole stream is read as UTF-8 into memory and sanitised before parsing; a read error
    	// is logged and whatever was read so far is parsed.
    	String inputString = convertInputStreamToString(inputStream);
        InputSource in = new InputSource(new StringReader(Dom4jUtils.sanitizeXML(inputString)));
        in.setEncoding(DEFAULT_ENCODING);
        return xmlReader.read(in);
    }

    /**
	 * Retrieves the content of an element as specified by the xpath.
	 * 
	 * @return the element content
	 * @throws CSAuthorizationException
	 * @throws CSObjectNotFoundException
	 * @throws CSExpiredSessionException
	 * @throws CSRemoteException
	 * @throws DocumentException
	 * @throws SAXException 
	 * @throws CSException 
	 */
	public String findElementValue(CSSimpleFile file, String xpath)
			throws UnsupportedEncodingException, CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, DocumentException, SAXException, CSException, JaxenException {

		if (file == null || xpath == null) {
			return null;
		}

		InputStream is = null;
		try {

			is = file.getInputStream(true);

			Document siteDoc = parse(is);

			Dom4jXPath xPath = new Dom4jXPath(xpath);

			// Only the first match is used, and it must be an element, or the cast throws
			// ClassCastException.
			Element matchedElement = (Element) xPath.selectSingleNode(siteDoc);

			if (matchedElement != null) {
				return matchedElement.getText();
			} else
				return null;

		} finally {
			// Close errors are ignored so they never hide the result or the original exception.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {

			}
		}

	}
	
	/**
	 * Retrieves the value of an attribute of the element specified by the xpath.
	 * 
	 * @return the attribute value
	 * @throws CSAuthorizationException
	 * @throws CSObjectNotFoundException
	 * @throws CSExpiredSessionException
	 * @throws CSRemoteException
	 * @throws DocumentException
	 * @throws SAXException 
	 * @throws CSException 
	 */
	public String findAttributeValue(CSSimpleFile file, String xpath, String attrName)
			throws UnsupportedEncodingException, CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, DocumentException, SAXException, CSException, JaxenException {

		if (file == null || xpath == null) {
			return null;
		}

		InputStream is = null;
		try {

			is = file.getInputStream(true);

			Document doc = parse(is);

			Dom4jXPath xPath = new Dom4jXPath(xpath);

			Element matchedElement = (Element) xPath.selectSingleNode(doc);

			if (matchedElement != null) {
				
				// A null attribute name returns null.
				return findAttributeValue(matchedElement, attrName);
				
			} else
				return null;

		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {

			}
		}

	}	
	
	/**
	 * Retrieves all matching elements for the specified xpath
	 * @param is the stream of the document to search in
	 * @param xpath the xpath
	 * @return the list of matching Elements
	 * @throws DocumentException
	 * @throws SAXException 
	 * @throws JaxenException 
	 */
	public static List<Element> findElementsByPath(InputStream is, String xpath) throws UnsupportedEncodingException, DocumentException, SAXException, JaxenException{
		
		// The stream is not closed here; the caller owns it.
		if(xpath == null)
			return null;

		Document doc = parse(is);

		Dom4jXPath xPath = new Dom4jXPath(xpath);

		return xPath.selectNodes(doc);
	
	}
	
	/**
	 * Retreives the attribute value for a given element.
	 * @param element the node that contains the attribute
	 * @param attribute the name of the attribute
	 * @return the value of the attribute
	 */
	public static String findAttributeValue(Element element, String attribute){
		String attributeValue = null;
		if(element != null && attribute != null){
			attributeValue = element.attributeValue(attribute);
		}
		return attributeValue;
	}
	
	 private static String convertInputStreamToString(InputStream inputStream) {
	   StringWriter writer = new StringWriter();
	   try {
		IOUtils.copy(inputStream, writer, DEFAULT_ENCODING);
	   } catch (IOException e) {
		LOGGER.error("Error converting stream to string" + e);
	   }
		return writer.toString();
	}
	
	
}
