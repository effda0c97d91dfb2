package com.hp.wcm.wcmservice.request;

import com.melvaza.livesite.model.page.PageEUForm;

import javax.validation.constraints.NotNull;

/**
 * 
 * Request class used to add a PageEUForm to a layout
 * element or PlaceHolder.<br/>
 * <br/>
 * The request extends AddRequest with the endUserFormId and the form scope.
 * 
 */
public class AddEUFormRequest  extends AddRequest {

	/**
	 * The form id is required; validation rejects a request without it.
	 */
	@NotNull
	private String endUserFormId;
	private PageEUForm.FormScope scope;

	public AddEUFormRequest() {
		super();
	}

	public AddEUFormRequest(String endUserFormId, String layoutElementId,
			int index, boolean fullWidth, PageEUForm.FormScope scope, String placeHolderId) {
		// The super constructor takes the placeholder id first, a different order from this
		// constructor's parameters.
		super(placeHolderId, layoutElementId, index, fullWidth);
		this.endUserFormId = endUserFormId;
		this.scope = scope;
	}

	public String getEndUserFormId() {
		return endUserFormId;
	}

	/**
	 * Setter name does not match the property name, so bean binding by property name will not find
	 * it.
	 */
	public void setEndUserFormIdId(String endUserFormId) {
		this.endUserFormId = endUserFormId;
	}

	public PageEUForm.FormScope getScope() {
		return scope;
	}

	public void setScope(PageEUForm.FormScope formScope) {
		scope = formScope;
	}
}
