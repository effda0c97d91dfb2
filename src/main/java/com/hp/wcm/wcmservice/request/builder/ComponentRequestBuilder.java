/*
 * Builds a ComponentRequest, adding a basic flag and a folder setter that normalizes the path
 * before storing it.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.ComponentRequest;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;

import org.springframework.util.StringUtils;

public class ComponentRequestBuilder extends RequestBuilder {

	public ComponentRequestBuilder() {
		request = new ComponentRequest();
	}
	
	public ComponentRequestBuilder basic(boolean basic) {
		((ComponentRequest) request).setBasic(basic);
		return this;
	}
	
	/**
	 * Unlike the base folder setter, which stores the text as given, this one URL-decodes and then
	 * applies VPathEncodeUtil.decode. Null, empty, and a result of exactly "/" all leave the
	 * folder null.
	 */
	@Override
	public ComponentRequestBuilder folder(String folder) {
		if(StringUtils.isEmpty(folder)){				//set to null if empty str is passed
			folder=null;
		}else{
			folder = VPathEncodeUtil.decode(RequestBuilder.decodeURL(folder));
		}
		folder = "/".equals(folder) ? null : folder;
		
		((ComponentRequest) request).setFolder(folder, false);
		
		return this;
	}
}
