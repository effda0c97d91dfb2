/*
 * Carries the inputs of one handler call: form and message data as strings, the form's name and
 * folder, the content store client and workarea, and flags for the kind of operation. It is a
 * plain holder with no checks, so a field that is never set stays null, or false for the flags.
 */
package com.hp.wcm.wcmservice.euforms;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSWorkarea;

public class EUFormHandlerRequest {

	private String formData;
	private String formName;
	private CSWorkarea workarea;
	private CSClient csClient;
	private String folderPath;
	private String taggedProjects;
	/**
	 * Named like the localizablePropsStr argument of
	 * EUFormMessageFileHandlerService.updateMessageFile, which that service's implementation
	 * parses as JSON into Properties.
	 */
	private String localizablePropsStr;
	/**
	 * The three flags default to false, so a request that never sets them reads as not an update,
	 * not submitted and not from staging.
	 */
	private boolean updateEuform;
	private boolean formSubmitted;
	private boolean fromStaging;

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public CSWorkarea getWorkarea() {
		return workarea;
	}

	public void setWorkarea(CSWorkarea workarea) {
		this.workarea = workarea;
	}

	public CSClient getCsClient() {
		return csClient;
	}

	public void setCsClient(CSClient csClient) {
		this.csClient = csClient;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getTaggedProjects() {
		return taggedProjects;
	}

	public void setTaggedProjects(String taggedProjects) {
		this.taggedProjects = taggedProjects;
	}

	public String getLocalizablePropsStr() {
		return localizablePropsStr;
	}

	public void setLocalizablePropsStr(String localizablePropsStr) {
		this.localizablePropsStr = localizablePropsStr;
	}

	public boolean isUpdateEuform() {
		return updateEuform;
	}

	public void setUpdateEuform(boolean updateEuform) {
		this.updateEuform = updateEuform;
	}

	public boolean isFormSubmitted() {
		return formSubmitted;
	}

	public void setFormSubmitted(boolean formSubmitted) {
		this.formSubmitted = formSubmitted;
	}

	public boolean isFromStaging() {
		return fromStaging;
	}

	public void setFromStaging(boolean fromStaging) {
		this.fromStaging = fromStaging;
	}

}
