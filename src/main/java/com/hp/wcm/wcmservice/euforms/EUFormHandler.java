/*
 * Defines the contract every form handler follows: creating a form from form data, reading or
 * updating its tagged projects, and loading a form by name. It also holds the constants that
 * implementations share for directory and file naming, extended attribute names, XML element
 * names, response status values and the error codes carried by EUFormHandlerException. Each
 * implementation reports a type string from getHandlerType, and EUFormHandlerFactory caches
 * handlers by that string when it starts and looks them up by it.
 */
package com.hp.wcm.wcmservice.euforms;

public interface EUFormHandler {

	// basic constants
	public static final String EU_FORMS_DIR = "forms";
	/**
	 * Used in messages directory names as form name + this value + version, so form "contact.form"
	 * with version "1.0" gets the directory "contact_iwformdata_v1.0".
	 */
	public static final String EU_FORMS_MESSAGES_DIR = "_iwformdata_v";
	public static final String EA_EUFORM_VALUE = "Form";
	/**
	 * Same text as the value of the "TeamSite/LiveSite/Type" attribute that the messages file
	 * service puts on each file it creates.
	 */
	public static final String EA_EUFORM_LOCALIZABLE_FIELDS = "form-messages";
	/**
	 * The master messages file is named form name + this extension, and localized copies are named
	 * form name + "_" + locale + this extension, for example "contact_fr_FR.messages".
	 */
	public static final String EU_FORMS_MESSAGES_FILE_EXT = ".messages";
	/**
	 * Removed from the form file's name to get the bare form name used in messages directory and
	 * file names.
	 */
	public static final String EU_FORM_FILE_EXTENSION = ".form";
	public static final String IWOV_RESOURCE_DIR = "iwov-resources";
	public static final String XML_ELEMENT_FORM_CONATAINER = "form-container";
	public static final String XML_ELEMENT_FORM_DEFINITION = "form-definition";
	public static final String XML_ELEMENT_BASE_FORM = "base-form";
	public static final String XML_ATTR_INIT_COMPONENT_ID = "initComponentID";
	public static final String XML_ATTR_VERSION = "version";
	public static final String XML_ATTR_SCOPE = "scope";
	/**
	 * Handler type keys that EUFormHandlerFactory uses to look up a handler;
	 * EUFormLocalProjHandler reports LOCAL_PROJ_HANDLER_TYPE.
	 */
	public static final String GLOBAL_PROJ_HANDLER_TYPE = "global";
	public static final String LOCAL_PROJ_HANDLER_TYPE = "project";
	/**
	 * Status strings available for EUFormHandlerResponse.setStatus.
	 */
	public static final String API_RESPONSE_SUCCESS = "success";
	public static final String API_RESPONSE_FAIL = "fail";

	// Error messages for the operations
	public static final String ERROR_INVALID_JSON_FORMDATA = "ERROR_INVALID_JSON_FORMDATA";
	/**
	 * Error codes are passed as the first argument of EUFormHandlerException; this one is used
	 * when the messages JSON cannot be read into Properties.
	 */
	public static final String ERROR_INVALID_JSON_MESSAGES = "ERROR_INVALID_JSON_MESSAGES";
	public static final String ERROR_XML_MARSHAL_FORMDATA = "ERROR_XML_MARSHAL_FORMDATA";
	public static final String ERROR_CREATE_FORM_FILE = "ERROR_CREATE_FORM_FILE";
	public static final String ERROR_CREATE_FORM_DIRECTORY = "ERROR_CREATE_FORM_DIRECTORY";
	public static final String ERROR_WRITE_PERMISSION_WORKAREA = "ERROR_WRITE_PERMISSION_WORKAREA";
	public static final String ERROR_CONVERT_XMLSTR_DOC = "ERROR_CONVERT_XMLSTR_DOC";
	public static final String ERROR_TRANSFORM_FORM_XML = "ERROR_TRANSFORM_FORM_XML";
	public static final String ERROR_IN_INITIALIZATION = "ERROR_IN_INITIALIZATION";
	/**
	 * Thrown by EUFormHandlerFactory.getHandler when no handler is cached for the requested type.
	 */
	public static final String ERROR_HANDLER_NOT_DEFINED = "ERROR_HANDLER_NOT_DEFINED";
	public static final String ERROR_GET_COMPONENT_API = "ERROR_GET_COMPONENT_API";
	public static final String ERROR_CREATE_FORM = "ERROR_CREATE_FORM";
	public static final String ERROR_CREATE_EA_TAGGEDPROJECTS = "ERROR_CREATE_EA_TAGGEDPROJECTS";
	public static final String ERROR_GET_EA_TAGGEDPROJECTS = "ERROR_GET_EA_TAGGEDPROJECTS";
	public static final String ERROR_FORMFILE_NOT_EXIST = "ERROR_FORMFILE_NOT_EXIST";
	public static final String ERROR_FORMFILE_DELETED = "ERROR_FORMFILE_DELETED";
	public static final String ERROR_INVALID_FORM_FILE = "ERROR_INVALID_FORM_FILE";
	public static final String ERROR_GET_FORMFILE = "ERROR_GET_FORMFILE";
	public static final String ERROR_CREATE_RULESET_OBJ = "ERROR_CREATE_RULESET_OBJ";
	/**
	 * These four codes are raised by the messages file service when creating, overwriting, tagging
	 * or locale-updating a messages file fails.
	 */
	public static final String ERROR_CREATE_MESSAGE_FILE = "ERROR_CREATE_MESSAGE_FILE";
	public static final String ERROR_UPDATE_MESSAGE_FILE = "ERROR_UPDATE_MESSAGE_FILE";
	public static final String ERROR_SET_EUFORM_EAS = "ERROR_SET_EUFORM_EAS";
	public static final String ERROR_UPDATE_MESSAGE_LOCALES = "ERROR_UPDATE_MESSAGE_LOCALES";
	public static final String ERROR_SET_MESSAGE_FILE_EAS = "ERROR_SET_MESSAGE_FILE_EAS";
	public static final String ERROR_GET_EUFORM = "ERROR_GET_EUFORM";
	public static final String ERROR_CREATE_ASSOCIATION = "ERROR_CREATE_ASSOCIATION";

	// key to store the tagged projects of the form
	public static final String FORM_EA_PROJECTS_KEY = "Projects";
	public static final String XML_ELEMENT_RULESET = "ruleset";
	/**
	 * Attribute name, set on the form file, whose value is the directory that holds the form's
	 * master messages file; updateMessageFile reads it back to find that file.
	 */
	public static final String FORM_MSG_PATH = "FormRootPath";

	// general constants
	public static final String ROOT_CONTAINER = "rootContainer";
	public static final String ECENABLED = "ecenabled";
	public static final String ADDITIONALATTRIBUTE = "additionalAttribute";
	public static final String FORMDATA = "formdata";

	/**
	 * Return the Handler Type
	 */
	public String getHandlerType();

	/**
	 * Create the EUform from the form data
	 * 
	 * @param requestObj
	 * @return
	 * @throws EUFormHandlerException
	 */
	public EUFormHandlerResponse createEUForm(EUFormHandlerRequest requestObj)
			throws EUFormHandlerException;

	/**
	 * Get the tagged projects for the form file
	 * 
	 * @param requestObj
	 * @return
	 * @throws EUFormHandlerException
	 */
	public EUFormHandlerResponse getTaggedProjects(
			EUFormHandlerRequest requestObj) throws EUFormHandlerException;

	/**
	 * Update the tagged projects attribute for the euform
	 * 
	 * @param requestObj
	 * @return
	 * @throws EUFormHandlerException
	 */
	public EUFormHandlerResponse updateTaggedProjects(
			EUFormHandlerRequest requestObj) throws EUFormHandlerException;

	/**
	 * Get the euform details using the formName
	 * 
	 * @param requestObj
	 * @return
	 * @throws EUFormHandlerException
	 */
	public EUFormHandlerResponse getEUForm(EUFormHandlerRequest requestObj)
			throws EUFormHandlerException;
}
