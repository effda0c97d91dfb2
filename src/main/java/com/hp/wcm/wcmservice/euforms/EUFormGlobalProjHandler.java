/*
 * Handles forms in the global scope, adding a "Projects" extended attribute that lists tagged
 * projects to the base handler's create and read steps. After injection, setHandler pushes
 * "global" into both services; the file service then uses it as the base-form scope and for the
 * component lookup. Tags can also be read or replaced separately. When the request says the form
 * was submitted, updateTaggedProjects rebuilds the messages file from the existing one and links
 * it to the form.
 */
package com.hp.wcm.wcmservice.euforms;

import com.hp.wcm.wcmservice.utils.JsonUtil;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EUFormGlobalProjHandler extends AbstractEUFormHandler {
	
	private static final Log LOGGER = LogFactory.getLog(EUFormGlobalProjHandler.class);
	
	/**
	 * Configured with this handler's scope in setHandler; with prototype scope this instance
	 * belongs to this handler.
	 */
	@Autowired
	private EUFormFileHandlerService formHandlerSrv;
	
	@Autowired
	private EUFormMessageFileHandlerService formMsgHandlerSrv;
	
	@Override
	public String getHandlerType() {
		return "global";
	}

	/**
	 * Runs once after injection; services swapped in later through the setters do not receive the
	 * handler type again.
	 */
	@PostConstruct
	public void setHandler(){
		formHandlerSrv.setHandlerType(getHandlerType());
		formMsgHandlerSrv.setHandlerType(getHandlerType());
	}

	/**
	 * Tags are written only after the base class has created the file and only when the request
	 * carries a non-empty list; a write failure becomes ERROR_CREATE_EA_TAGGEDPROJECTS.
	 */
	@Override
	public EUFormHandlerResponse createEUForm(EUFormHandlerRequest request)
			throws EUFormHandlerException {
		CSSimpleFile formFile = null;
		EUFormHandlerResponse respone = super.createEUForm(request);
		formFile = respone.getFormFile();
		if (formFile != null
				&& StringUtils.isNotEmpty(request.getTaggedProjects())) {
			CSExtendedAttribute[] eaList = { new CSExtendedAttribute(
					"Projects",
					request.getTaggedProjects()) };
			try {
				formFile.setExtendedAttributes(eaList);
			} catch (CSException e) {
				LOGGER.error(
						"unable to set the extended attribute for form file"
								+ formFile.getVPath(), e);
				throw new EUFormHandlerException(
						"ERROR_CREATE_EA_TAGGEDPROJECTS", e);
			}
		}
		return respone;
	}

	/**
	 * A missing Projects attribute leaves taggedProjects unset in the response instead of failing.
	 */
	@Override
	public EUFormHandlerResponse getEUForm(EUFormHandlerRequest request)
			throws EUFormHandlerException {
		EUFormHandlerResponse response = null;
		CSSimpleFile formFile = null;
		response = super.getEUForm(request);
		formFile = response.getFormFile();
		if (formFile != null) {

			try {
				CSExtendedAttribute extendedAttr = formFile
						.getExtendedAttribute("Projects");
				if (extendedAttr != null) {
					response.setTaggedProjects(extendedAttr.getValue());
				}
			} catch (CSException e) {
				LOGGER.error(
						"unable to get the extended attribute from file"
								+ formFile.getVPath(), e);
				throw new EUFormHandlerException(
						"ERROR_GET_EA_TAGGEDPROJECTS", e);
			}
		}
		return response;
	}


	/**
	 * Returns a response with no status and no tags when the file is not found or the attribute is
	 * empty.
	 */
	@Override
	public EUFormHandlerResponse getTaggedProjects(
			EUFormHandlerRequest request) throws EUFormHandlerException {
		EUFormHandlerResponse response = new EUFormHandlerResponse();
		CSSimpleFile formFile = null;
		formFile = getFormFile(request.getWorkarea(), request.getFolderPath(),
				request.getFormName(),request.isFromStaging(),request.getCsClient());
		if (formFile != null) {
			String taggedProjects = getTaggedProjectsEA(formFile);
			if(taggedProjects != null && !taggedProjects.isEmpty()){
				response.setTaggedProjects(taggedProjects);
			}
		}
		return response;
	}

	private String getTaggedProjectsEA(CSSimpleFile formFile) throws EUFormHandlerException {
		String taggedProjects = null;
		try {
			CSExtendedAttribute extendedAttr = formFile
					.getExtendedAttribute("Projects");
			if (extendedAttr != null) {
				taggedProjects = extendedAttr.getValue();
			}
		} catch (CSException e) {
			LOGGER.error(
					"unable to get the extended attribute from file"
							+ formFile.getVPath(), e);
			throw new EUFormHandlerException(
					"ERROR_GET_EA_TAGGEDPROJECTS", e);
		}
		return taggedProjects;
	}

	/**
	 * Setting the tags and rebuilding the messages file are independent steps. When formFile is
	 * null and the form was submitted, getRevisionNumber throws inside the try, so the call ends
	 * as ERROR_CREATE_MESSAGE_FILE.
	 */
	@Override
	public EUFormHandlerResponse updateTaggedProjects(
			EUFormHandlerRequest request) throws EUFormHandlerException {
		EUFormHandlerResponse response = new EUFormHandlerResponse();
		CSWorkarea workarea = request.getWorkarea();
		CSSimpleFile formFile = null;
		CSSimpleFile messageFile = null;
		formFile = getFormFile(request.getWorkarea(), request.getFolderPath(),
				request.getFormName(),request.isFromStaging(),request.getCsClient());
		String taggedProjects = request.getTaggedProjects();
		if (formFile != null && StringUtils.isNotEmpty(taggedProjects)) {
			setTaggedProjectsEA(formFile, taggedProjects); 
		}
		if(request.isFormSubmitted()){
			try {
				// Current revision plus one, so revision 4 gives "5"; this string is handed to
				// createMessageFile.
				String formFileVersion = Long.toString(formFile.getRevisionNumber()+1L);
				// FormRootPath holds the form's folder: "forms/contact" gives formDirRelPath
				// "forms" and messages file "forms/contact/contact.messages". When it is absent or
				// empty, no messages file is built.
				CSExtendedAttribute euformToMesagesFileEA = formFile.getExtendedAttribute("FormRootPath");
				if(euformToMesagesFileEA != null && StringUtils.isNotEmpty(euformToMesagesFileEA.getValue())){
					String msgFileRelpath = euformToMesagesFileEA.getValue();
					CSAreaRelativePath msgFileRelativePath = new CSAreaRelativePath(msgFileRelpath);
					CSAreaRelativePath formDirRelPath = msgFileRelativePath.getParentPath();
					msgFileRelativePath = new CSAreaRelativePath(
							msgFileRelpath).concat(request.getFormName().concat(
									".messages"));
					CSFile file = workarea.getFile(msgFileRelativePath);
					// kind 1 is a simple file
					if (file != null
							&& 1 == file.getKind()) {
						messageFile = (CSSimpleFile) file;
						Properties messages = new Properties();
						// Reads the whole file, decodes it as UTF-8 and loads through a Reader,
						// because Properties.load from a stream would assume ISO-8859-1.
						byte[] bytes = messageFile.read(0L,
								(int) messageFile.getSize());
						String fileDataStr = new String(bytes,
								StandardCharsets.UTF_8.name());
						messages.load(new StringReader(fileDataStr));
						// The loaded key/value pairs are passed as JSON, and the returned file
						// replaces messageFile before being associated with the form.
						messageFile = formMsgHandlerSrv.createMessageFile(
								request.getCsClient(), workarea,
								formDirRelPath, formFile,
								JsonUtil.toJson(messages), formFileVersion);
						createAssocation(formFile, messageFile);
					}
				}
			} catch (Exception e) {
				LOGGER.error(
						"Error to creating the message file while updating the tagged projects",
						e);
				throw new EUFormHandlerException(
						"ERROR_CREATE_MESSAGE_FILE", e);
			}
			
		}
		// Stays null unless a messages file was rebuilt; status is "success" whenever no exception
		// escaped.
		response.setLocalizableFieldsFile(messageFile);
		response.setStatus("success");
		return response;
	}

	/**
	 * Writes the same single Projects attribute as createEUForm, with the same error code.
	 */
	private void setTaggedProjectsEA(CSSimpleFile formFile,
			String taggedProjects) throws EUFormHandlerException {
		CSExtendedAttribute[] eaList = { new CSExtendedAttribute(
				"Projects",
				taggedProjects) };
		try {
			formFile.setExtendedAttributes(eaList);
		} catch (CSException e) {
			LOGGER.error(
					"unable to set the extended attribute for form file"
							+ formFile.getVPath(), e);
			throw new EUFormHandlerException(
					"ERROR_CREATE_EA_TAGGEDPROJECTS", e);
		}
		
	}
	
	@Override
	public EUFormFileHandlerService getEUFormFileHandlerService() {
		return formHandlerSrv;
	}
	
	@Override
	public EUFormMessageFileHandlerService getEUFormMessageHandlerService(){
		return formMsgHandlerSrv;
	}

	/**
	 * Replaces the injected service without calling setHandlerType on it.
	 */
	public void setFormHandlerSrv(EUFormFileHandlerService formHandlerSrv) {
		this.formHandlerSrv = formHandlerSrv;
	}

	public void setFormMsgHandlerSrv(
			EUFormMessageFileHandlerService formMsgHandlerSrv) {
		this.formMsgHandlerSrv = formMsgHandlerSrv;
	}
}
