/*
 * Kinds of RequestFilter: on an extended attribute, or on the name.
 */
package com.hp.wcm.wcmservice.request;

public enum RequestFilterType
{
	EXTENDED,
	NAME;
}
