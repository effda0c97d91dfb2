package com.hp.wcm.wcmservice.utils.formspub;

import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class which represents a Category/Type Data type for Templating purposes.
 * 
 */
public class TemplatingDataType {
	private static final Log LOGGER = LogFactory
			.getLog(TemplatingDataType.class);
	private static final String K_DELIM = "/";

	private String category;
	private String type;

	/**
	 * Constructor that takes a serialized TemplatingDataType object in
	 * the form of a String as the input.
	 * 
	 * @param serialString
	 *            serialized form of TemplatingDataType in a String Format
	 */
	public TemplatingDataType(String serialString) {
		// Backslashes become slashes first, so "cat\\type" and "cat/type" parse alike.
		serialString = serialString.replace('\\', '/');
		StringTokenizer tokenizer = new StringTokenizer(serialString, K_DELIM);
		// A wrong token count is only logged; with fewer than two tokens nextToken then throws
		// NoSuchElementException, and extra tokens are ignored, so "a/b/c" gives category "a" and
		// type "b".
		if (tokenizer.countTokens() != 2) {
			LOGGER.warn("TemplatingDataType: incorrect serialstring "
					+ serialString);
		}
		category = tokenizer.nextToken();
		type = tokenizer.nextToken();
	}

	public TemplatingDataType(String category, String type) {
		this.category = category;
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public String getType() {
		return type;
	}

	@Override
    public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(category);
		buffer.append(K_DELIM);
		buffer.append(type);
		return buffer.toString();
	}

	/**
	 * Throws NullPointerException when this object's category or type is null; hashCode is not
	 * overridden, so equal objects may fall in different hash buckets.
	 */
	@Override
    public boolean equals(Object o) {
		if (o instanceof TemplatingDataType) {
			final TemplatingDataType other = (TemplatingDataType) o;
			return getCategory().equals(other.getCategory())
					&& getType().equals(other.getType());
		}
		return false;
	}

}
