package com.hp.wcm.wcmservice.model;

/**
 * A keyword suggested for tagging a page or template: the keyword, the kind of source it came
 * from, the name of that source (a page property, an extended attribute name, ...) and the vpath
 * of the file it was read from.
 */
public class KeywordSuggestion {

	/**
	 * Kinds of keyword sources: text mining concepts, page properties and extended attributes.
	 */
	public enum KeywordSuggestionType {
		/**
		 * Renaming a constant changes its string form wherever the type is sent.
		 */
		OTCA_CONCEPT, PAGE_PROPERTY, EA
	}

	private String keyword;
	private KeywordSuggestionType type;
	private String source;
	private String sourceVPath;

	/**
	 * No setters exist, so a suggestion cannot change after it is built; any argument may be null.
	 */
	public KeywordSuggestion(String keyword, KeywordSuggestionType type, String source, String sourceVPath) {
		this.keyword = keyword;
		this.type = type;
		this.source = source;
		this.sourceVPath = sourceVPath;
	}

	public String getKeyword() {
		return keyword;
	}

	public KeywordSuggestionType getType() {
		return type;
	}

	public String getSource() {
		return source;
	}

	public String getSourceVPath() {
		return sourceVPath;
	}
}
