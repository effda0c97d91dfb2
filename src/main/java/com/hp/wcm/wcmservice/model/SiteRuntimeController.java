package com.hp.wcm.wcmservice.model;

import java.util.Map;

/**
 * A runtime controller run before or after the pages of a site: its name, the class and method
 * called, the scope and the parameters passed.
 */
public class SiteRuntimeController {

	private String name;
	/**
	 * Name of the class whose method is called.
	 */
	private String object;
	private String method;
	private String scope;
	/**
	 * Parameters passed to the method, keyed by name; stored as passed, not copied.
	 */
	private Map<String, String> params;

	/**
	 * Leaves every field null for setter-based filling.
	 */
	public SiteRuntimeController() {
	}

	public SiteRuntimeController(String name, String object, String method, String scope,
			Map<String, String> params) {
		this.name = name;
		this.object = object;
		this.method = method;
		this.scope = scope;
		this.params = params;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
