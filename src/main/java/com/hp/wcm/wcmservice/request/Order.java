/*
 * Sort directions: ascending or descending.
 */
package com.hp.wcm.wcmservice.request;

public enum Order {
	ASC, DESC;
}
