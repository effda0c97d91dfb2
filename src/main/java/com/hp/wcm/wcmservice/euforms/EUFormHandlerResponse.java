/*
 * Holds the result of a handler call: the form file, a status string, a Ruleset, the tagged
 * projects string and a localizable fields file. Its fields have no checks and stay null unless a
 * caller sets them.
 */
package com.hp.wcm.wcmservice.euforms;

import com.hp.wcm.wcmservice.euforms.model.Ruleset;
import com.melvaza.cssdk.filesys.CSSimpleFile;

public class EUFormHandlerResponse {
	private CSSimpleFile formFile;
	/**
	 * Free text; EUFormHandler defines API_RESPONSE_SUCCESS and API_RESPONSE_FAIL as the status
	 * constants.
	 */
	private String status;
	private Ruleset ruleSet;
	private String taggedProjects;
	private CSSimpleFile localizableFieldsFile;

	public CSSimpleFile getFormFile() {
		return formFile;
	}

	public void setFormFile(CSSimpleFile formFile) {
		this.formFile = formFile;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Ruleset getRuleSet() {
		return ruleSet;
	}

	public void setRuleSet(Ruleset ruleSet) {
		this.ruleSet = ruleSet;
	}

	public String getTaggedProjects() {
		return taggedProjects;
	}

	public void setTaggedProjects(String taggedProjects) {
		this.taggedProjects = taggedProjects;
	}

	public CSSimpleFile getLocalizableFieldsFile() {
		return localizableFieldsFile;
	}

	public void setLocalizableFieldsFile(CSSimpleFile localizableFieldsFile) {
		this.localizableFieldsFile = localizableFieldsFile;
	}
}
