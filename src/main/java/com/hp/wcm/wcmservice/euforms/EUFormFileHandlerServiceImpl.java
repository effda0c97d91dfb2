/*
 * Turns JSON form data into a stored form file and reads the rule set back out of such a file. On
 * write, the JSON's rootContainer loses its two tracking keys, the rest is mapped by Jackson to a
 * Ruleset, and JAXB marshals that to XML. The XML is wrapped with a component fragment in a
 * form-container document, serialized with indentation and written into the workarea, and tracking
 * info is then persisted once per locale. On read, the ruleset element is cut out, its default
 * namespace is restored, and it is unmarshalled. The JAXB context and mapper are built once per
 * instance, and handlerType must be set before a form is created.
 */
package com.hp.wcm.wcmservice.euforms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.euforms.model.Ruleset;
import com.hp.wcm.wcmservice.utils.PageComponentHelper;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.experiencecenter.impl.ECServiceImpl;
import com.melvaza.livesite.experiencecenter.model.ECRequest;
import com.melvaza.livesite.experiencecenter.service.ECService;
import com.melvaza.livesite.experiencecenter.utils.ECUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Prototype scope gives each injection point its own instance, so the handlerType set by one
 * handler is not seen by another.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class EUFormFileHandlerServiceImpl implements EUFormFileHandlerService {

	private static final Log LOGGER = LogFactory.getLog(EUFormFileHandlerServiceImpl.class);
	
	/**
	 * Output settings used only by getXMLDocAsString; the indent-amount key is a vendor property
	 * that sets indentation to two spaces.
	 */
	private static final String XML_INDENT = "yes";
	private static final String XML_INDENT_AMT_PROPERTY = "{http://xml.apache.org/xslt}indent-amount";
	private static final String XML_INDENT_AMT_VALUE = "2";
	/**
	 * Re-applied as the default namespace in extractRuleSetXml, because createFormContainerDoc
	 * strips the xmlns attribute from the stored ruleset.
	 */
	private static final String FORM_DEF_NAME_SPACE = "http://www.opentext.com/teamsite/formdefinition";


	/**
	 * Scope written into base-form and passed to the component lookup; it stays null until
	 * setHandlerType is called.
	 */
	private String handlerType;
	private JAXBContext jaxbContext = null;
	private ObjectMapper mapper = null;
	
	/**
	 * Set only on newly created forms, together with ESTUDIO_EA, by setEAsForEUForm.
	 */
	private static final CSExtendedAttribute EUFORM_TYPE_EA = new CSExtendedAttribute(
			"TeamSite/LiveSite/Type",
			"Form");
	
	private static final CSExtendedAttribute ESTUDIO_EA = new CSExtendedAttribute(
			"TeamSite/LiveSite/IsEstudio","true");

    /**
     * A JAXB context failure is logged and rethrown as ERROR_IN_INITIALIZATION, so the bean cannot
     * exist without a usable context.
     */
    public EUFormFileHandlerServiceImpl() throws EUFormHandlerException {
        super();
        try {
            jaxbContext = JAXBContext.newInstance(Ruleset.class);
            mapper = new ObjectMapper();
        } catch (Exception e) {
            LOGGER.error("failed to initialize the AbstractEUFormHandler", e);
            throw new EUFormHandlerException("ERROR_IN_INITIALIZATION", e);
        }
    }
    
    /**
     * For a new form the name is appended twice, once as a folder and once as the file, so base
     * "forms" and name "contact" give "forms/contact/contact.form". For an edit, formRelativepath
     * is expected to be the form's folder already. Any failure is rethrown as ERROR_CREATE_FORM.
     */
    @Override
	public CSSimpleFile createOrUpdateEUForm(CSWorkarea workarea,
			CSAreaRelativePath formRelativepath, CSClient csClient,
			String jsonFormData,  String formName, boolean isEdit)
			throws EUFormHandlerException {
		CSSimpleFile formFile = null;
		CSDir formDir = null;
		try {
			if (!isEdit) {
				formRelativepath = formRelativepath.concat(formName);
			}
			// JSONObject.get throws if rootContainer, ecenabled or additionalAttribute is missing,
			// which ends in ERROR_CREATE_FORM. Any ecenabled text other than "true" (any case)
			// counts as false.
			JSONObject jsonObject = new JSONObject(jsonFormData);
			JSONObject jsonEC = (JSONObject)jsonObject.get("rootContainer");
			boolean isEcEnabled = Boolean.parseBoolean(jsonEC.get("ecenabled").toString());
			String addtionalAttribute = jsonEC.get("additionalAttribute").toString();
				
			// jsonEC is the object nested inside jsonObject, so removing the keys here also
			// removes them from the string below; they feed only the tracking request, not the
			// Ruleset.
			jsonEC.remove("ecenabled");
			jsonEC.remove("additionalAttribute");
			String rootConatiner = jsonObject.toString();
			Ruleset ruleSet = createRuleSet(rootConatiner);
			
			formRelativepath = formRelativepath.concat(formName.concat(".form"));
			Document formContainerDocument = createFormContainerDoc(
					getFormDefXml(ruleSet),
					getComponentXmlFragment(csClient, ruleSet, handlerType), formRelativepath.toString());
			String formContainerXml = getXMLDocAsString(formContainerDocument);

			// Checked only after the XML is fully built, but before any directory or file is
			// created.
			if (!workarea.isWritable()) {
				LOGGER.error("Write permission are not present for the WorkArea:"
						+ workarea.getVPath());
				throw new EUFormHandlerException(
						"ERROR_WRITE_PERMISSION_WORKAREA",
						"No Write Permission on Workarea");
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("creating the form file:"
						+ formRelativepath.toString());
			}
			// Kept so the catch block can delete the folder of a new form if a later step fails.
			formDir = EUFormUtils.createFormsDirIfNotExist(
					workarea, formRelativepath.getParentPath());
			formFile = EUFormUtils.createOrUpdateSimpleFile(
					csClient, workarea, formRelativepath, formContainerXml);
			// Edits keep whatever extended attributes the file already has.
			if (!isEdit) {
				setEAsForEUForm(formFile, csClient);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("created EA's for the form successfully");
				}
			}
			// Takes the text after the first "main" in the folder vpath, then its first segment:
			// "/default/main/site/WORKAREA/wa/forms/contact" gives "site". A path without "main"
			// throws, and that failure goes to the outer catch.
			String projectName = formDir.getVPath().toString().split("main")[1].split("/")[1];
			String cvsPath = formDir.getVPath().toString().concat("/").concat(formName.concat(".form"));			
			ECServiceImpl impl = new ECServiceImpl(csClient);
			ECRequest ecReq = new ECRequest();
			ecReq.setEnabled(isEcEnabled);
			ecReq.setAttributes(addtionalAttribute);
			ecReq.setCurrentVPath(cvsPath);
			ecReq.setFileName(formRelativepath.getName());
			ecReq.setPathId(formRelativepath.toString());
			ecReq.setProjectId(projectName);
			ecReq.setSourceType("form");
			// Tracking failures are only logged, so the form file is still returned.
			try{
				// The set merges the file's locale with any locales found for the form path, and
				// persistTrackingInfo runs once for each distinct one.
				Set<String> locales = new HashSet<String>();
				locales.add(ECUtil.getLocaleNameFromEA(csClient, formFile.getVPath()));
				Set<String> euFormLocales = ECUtil.getEUFormLocales(csClient,cvsPath);
				if(null != euFormLocales && euFormLocales.size()>0)
					locales.addAll(euFormLocales);
				for(String local : locales){
					ecReq.setLocaleName(local);
					((ECService)impl).persistTrackingInfo(ecReq);
				}
			}catch(Exception e){
				LOGGER.error("Unable to persist EC Tracking data",e);
			}
			
			return formFile;
		} catch (Exception e) {
			// formDir is still null if the failure came before the folder was created; edits never
			// delete the folder.
			if (!isEdit && formDir != null) {
				deleteFormDirectory(formDir);
			}
			LOGGER.error("unable to create form due to error:" + e.getMessage(),
					e);
			throw new EUFormHandlerException("ERROR_CREATE_FORM", e);

		}
	}

	/**
	 * Delete errors are logged and swallowed so that the caller sees the original creation error.
	 */
	private void deleteFormDirectory(CSDir formDir) {

		try {
			formDir.delete();
		} catch (CSException e) {
			LOGGER.error("unable to delete the form directory:"
					+ formDir.getVPath() + " due to error" + e.getMessage(), e);
		}

	}

	/**
	 * The marshalled text is parsed back into a DOM so that its root can be adopted into the
	 * container document.
	 */
	private Document getFormDefXml(Ruleset ruleSet)
			throws EUFormHandlerException {
		StringWriter writer = new StringWriter();
		try {
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(ruleSet, writer);
		} catch (JAXBException e) {
			LOGGER.error("failed to convert Ruleset object to xml", e);
			throw new EUFormHandlerException("ERROR_XML_MARSHAL_FORMDATA", e);

		}
		return EUFormUtils.getDocument(writer.toString());
	}

	/**
	 * scope selects the component; any lookup failure becomes ERROR_GET_COMPONENT_API before the
	 * XML is parsed.
	 */
	public Document getComponentXmlFragment(CSClient csClient, Ruleset ruleSet,
			String scope) throws EUFormHandlerException {

		String componentXml = "";
		try {
			componentXml = PageComponentHelper.getFormComponent(csClient,
					ruleSet, scope);
		} catch (Exception e) {
			LOGGER.error("failed to get the component xml file:", e);
			throw new EUFormHandlerException("ERROR_GET_COMPONENT_API", e);

		}
		return EUFormUtils.getDocument(componentXml);
	}

	/**
	 * Serializes the whole DOM with two-space indentation; any transformer error becomes
	 * ERROR_TRANSFORM_FORM_XML.
	 */
	private String getXMLDocAsString(Document formContainerDocument)
			throws EUFormHandlerException {

		DOMSource source = new DOMSource(formContainerDocument);
		StringWriter writer = new StringWriter();
		Result result = new StreamResult(writer);
		TransformerFactory factory = EUFormUtils.getTransformerFactory();
		Transformer transformer = null;
		
		try {
			transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, XML_INDENT);
			transformer.setOutputProperty(XML_INDENT_AMT_PROPERTY, XML_INDENT_AMT_VALUE);
			transformer.transform(source, result);
		} catch (Exception e) {
			LOGGER.error("Error while transforming the xml file:"
					+ e.getMessage(), e);
			throw new EUFormHandlerException("ERROR_TRANSFORM_FORM_XML", e);

		}
		return writer.toString();

	}

	private Document createFormContainerDoc(Document formDocument,
			Document componentDocument, String formRelativePath) {
		// it will create the following xml structure
		// <form-container><form-definition><base-form></base-form>...
		DocumentBuilder docBuilder = getDocumentBuilder();
		// Dropping xmlns stores the ruleset without a default namespace; extractRuleSetXml adds it
		// back on read.
		Element element = formDocument.getDocumentElement();
		element.removeAttribute("xmlns");
		Document formContainerDoc = docBuilder.newDocument();
		Element rootEle = formContainerDoc.createElement("form-container");
		Element formDefElement = formContainerDoc
				.createElement("form-definition");
		// base-form carries the handler scope and the form's own relative path as CDATA.
		formDefElement.setAttribute("initComponentID", "");
		Element baseForm = formContainerDoc.createElement("base-form");
		baseForm.setAttribute("scope", handlerType);
		baseForm.appendChild(formContainerDoc.createCDATASection(formRelativePath));
		formDefElement.appendChild(baseForm);
		// adoptNode moves the roots rather than copying them, so formDocument and
		// componentDocument are left without their root elements.
		Node adoptedNode = formContainerDoc.adoptNode(formDocument
				.getDocumentElement());
		formDefElement.appendChild(adoptedNode);
		rootEle.appendChild(formDefElement);
		Node adoptedContainerNode = formContainerDoc
				.adoptNode(componentDocument.getDocumentElement());
		rootEle.appendChild(adoptedContainerNode);
		formContainerDoc.appendChild(rootEle);
		return formContainerDoc;
	}

	/**
	 * If the factory cannot build a parser, the error is logged and null is returned.
	 */
	private DocumentBuilder getDocumentBuilder() {
		DocumentBuilder docBuilder = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			docBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOGGER.error("unable to create the docbuilder object", e);
		}
		return docBuilder;
	}

	/**
	 * FAIL_ON_IGNORED_PROPERTIES makes JSON properties that Ruleset marks as ignored raise an
	 * error instead of being skipped. Jackson parse and mapping errors extend IOException and
	 * become ERROR_INVALID_JSON_FORMDATA.
	 */
	private Ruleset createRuleSet(String jsonFormData)
			throws EUFormHandlerException {
		Ruleset ruleSet = null;
		this.mapper.enable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);
		try {
			ruleSet = this.mapper.readerFor(Ruleset.class)
					.readValue(jsonFormData);
		} catch (IOException e) {
			LOGGER.error("failed to map json string to Ruleset object", e);
			throw new EUFormHandlerException("ERROR_INVALID_JSON_FORMDATA",
					e);
		}
		return ruleSet;
	}

	/**
	 * Both attributes are written in a single setExtendedAttributes call; a failure becomes
	 * ERROR_SET_EUFORM_EAS.
	 */
	private void setEAsForEUForm(CSSimpleFile euFormFile, CSClient csClient)
			throws EUFormHandlerException {
		try {
			List<CSExtendedAttribute> eaList = new ArrayList<CSExtendedAttribute>();
			eaList.add(ESTUDIO_EA);
			eaList.add(EUFORM_TYPE_EA);
			euFormFile
					.setExtendedAttributes(eaList
							.toArray(new CSExtendedAttribute[eaList.size()]));
		} catch (CSException e) {
			LOGGER.error(
					"failed to Set the base ExtendedAttribute:" + e.getMessage(), e);
			throw new EUFormHandlerException("ERROR_SET_EUFORM_EAS", e);
		}
	}

	/**
	 * Pulls StAX events until the first start element with local name ruleset, unmarshals from
	 * there and stops. Because extractRuleSetXml makes ruleset the root, that is normally the
	 * first element. If none is found, null is returned.
	 */
	@Override
	public Ruleset getRuleSetObj(String formFile)
			throws EUFormHandlerException {
		String ruleSetXml = extractRuleSetXml(formFile);
		StringReader reader = new StringReader(ruleSetXml);
		XMLInputFactory xif = XMLInputFactory.newInstance();
		StreamSource xml = new StreamSource(reader);
		XMLStreamReader xmlReader = null;
		JAXBElement<Ruleset> jaxbElement = null;
		Ruleset ruleSetObj = null;
		try {
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			xmlReader = xif.createXMLStreamReader(xml);
			int eventype = xmlReader.next();
			while (eventype != XMLStreamConstants.END_DOCUMENT) {
				if (eventype == XMLStreamConstants.START_ELEMENT
						&& xmlReader.getLocalName().equals(
								"ruleset")) {
					jaxbElement = unmarshaller.unmarshal(xmlReader,Ruleset.class);
					ruleSetObj = jaxbElement.getValue();
				}
				if (ruleSetObj != null) {
					xmlReader.close();
					break;
				}
				eventype = xmlReader.next();
			}
		} catch (Exception e) {
			LOGGER.error(
					"failed to create the Ruleset object due to error:"
							+ e.getMessage(), e);
			throw new EUFormHandlerException("ERROR_CREATE_RULESET_OBJ", e);
		}
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Ruleset Obj created successfully");
		}
		return ruleSetObj;
	}

	/**
	 * getElementsByTagName matches the first ruleset element anywhere in the form file. If there
	 * is none, node is null and setAttribute throws NullPointerException, which getRuleSetObj does
	 * not wrap.
	 */
	private String extractRuleSetXml(String formFile)
			throws EUFormHandlerException {
		Document doc = EUFormUtils.getDocument(formFile);
		Node node = doc.getElementsByTagName("ruleset").item(0);
		Element ruleSet = (Element) node;
		// we need to create the document again and add default name space hence
		// following steps are implements
		ruleSet.setAttribute("xmlns", FORM_DEF_NAME_SPACE);
		DocumentBuilder docBuilder = getDocumentBuilder();
		Document rulesetDoc = docBuilder.newDocument();
		// importNode copies the element with its subtree into a fresh document so that ruleset
		// becomes the root.
		Node c = rulesetDoc.importNode(ruleSet, true);
		rulesetDoc.appendChild(c);
		return getXMLDocAsString(rulesetDoc);
	}
	
	/**
	 * Must be called before createOrUpdateEUForm, since both base-form and the component lookup
	 * read this field.
	 */
	@Override
	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;
	}
	
}
