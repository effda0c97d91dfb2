/*
 * Collects filter values for an asset query on the AssetRequest made in the constructor, one
 * chainable setter per field, and hands it out through the inherited buildRequest. Category, type
 * and category-type values are URL-decoded on the way in, while ids, statuses and flags are stored
 * as given.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.service.cssdk.CommonFunctionsServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AssetRequestBuilder extends RequestBuilder {

	public AssetRequestBuilder() {
		// Every setter below casts request to AssetRequest, so this assignment must stay the one
		// that fills it.
		request = new AssetRequest();
	}

	public AssetRequestBuilder projectId(String projectId) {
		((AssetRequest) request).setProjectId(projectId);
		return this;
	}
	
	public AssetRequestBuilder locale(String locale) {
		((AssetRequest) request).setLocale(locale);		
		return this;
	}
	
	public AssetRequestBuilder publishStatus(String publishStatus) {
		((AssetRequest) request).setPublishStatus(publishStatus);
		return this;
	}
	
	public AssetRequestBuilder submitStatus(String submitStatus) {
		((AssetRequest) request).setSubmitStatus(submitStatus);		
		return this;
	}
	
	public AssetRequestBuilder assetId(String id) {
		((AssetRequest) request).setAssetId(id);		
		return this;
	}
	
	/**
	 * Passed through decodeURL, so "x%2Fy" is stored as "x/y".
	 */
	public AssetRequestBuilder category(String category) {
		((AssetRequest) request).setCategory(RequestBuilder.decodeURL(category));		
		return this;
	}	
	
	public AssetRequestBuilder chosenCategoryTypes(List<String> chosenCategoryTypes) {
		// The request is left untouched when the list fails isNotEmptyList. Otherwise null or
		// empty entries are dropped and the rest are decoded into a new list, so ["a%20b", "",
		// null] becomes ["a b"]. A list holding only blanks sets an empty list.
		if (CommonFunctionsServiceImpl.isNotEmptyList(chosenCategoryTypes)) {
			List<String> list=new ArrayList<String>();
			for (String categoryType: chosenCategoryTypes) {
				if (StringUtils.isNotEmpty(categoryType)) {
					list.add(RequestBuilder.decodeURL(categoryType));
				}
			}			
			((AssetRequest) request).setChosenCategoryTypes(list);
		}				
		return this;
	}	
	
	public AssetRequestBuilder type(String type) {
		((AssetRequest) request).setType(RequestBuilder.decodeURL(type));		
		return this;
	}
	
	public AssetRequestBuilder deleted(Boolean deleted)	{
		((AssetRequest) request).setDeleted(deleted);		
		return this;
	}
	
	public AssetRequestBuilder global(boolean isGlobal) {
		((AssetRequest) request).setGlobal(isGlobal);		
		return this;
	}	
	
	public AssetRequestBuilder usingSubmitted(boolean isUsingSubmitted) {
		((AssetRequest) request).setUsingSubmitted(isUsingSubmitted);		
		return this;
	}		
	public AssetRequestBuilder lockedOrModified(String lockedOrModified) {
		((AssetRequest) request).setLockedOrModified(lockedOrModified);
		return this;
	}
}
