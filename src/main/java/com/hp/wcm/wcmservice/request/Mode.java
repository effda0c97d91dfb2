/*
 * Two modes a request can be in: BROWSE and SEARCH.
 */
package com.hp.wcm.wcmservice.request;

public enum Mode {
	BROWSE, SEARCH;
}
