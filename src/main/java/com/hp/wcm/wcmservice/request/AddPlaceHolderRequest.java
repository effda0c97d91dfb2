/*
 * Request to add a placeholder at a position in a layout element; the action defaults to
 * ADD_SINGLE unless the constructor or setter replaces it.
 */
package com.hp.wcm.wcmservice.request;

import com.melvaza.livesite.model.page.PlaceholderAction;

public class AddPlaceHolderRequest extends AddRequest {
	private PlaceholderAction placeholderAction = PlaceholderAction.ADD_SINGLE;
	public AddPlaceHolderRequest() {
		super();
	}
	
	public AddPlaceHolderRequest(String layoutElementId, int index, boolean fullWidth, PlaceholderAction placeholderAction) {
		// The placeholder id is passed as null.
		super(null,	layoutElementId, index, fullWidth);
		this.placeholderAction = placeholderAction;
	}
	
	public PlaceholderAction getPlaceholderAction() {
		return placeholderAction;
	}

	public void setPlaceholderAction(PlaceholderAction placeholderAction) {
		this.placeholderAction = placeholderAction;
	}
}
