/*
 * Keyword suggestion that also records whether text mining supports the language. The first four
 * constructor values go to KeywordSuggestion and the flag is kept here; there is no no-argument
 * constructor.
 */
package com.hp.wcm.wcmservice.model;

public class TextMiningKeywordSuggestion extends KeywordSuggestion {
	private boolean isTextMiningLangSupported;

	public TextMiningKeywordSuggestion(String keyword, KeywordSuggestionType type, String source, String sourceVPath,
			boolean isTextMiningLangSupported) {
		super(keyword, type, source, sourceVPath);
		this.isTextMiningLangSupported = isTextMiningLangSupported;
	}

	public boolean isTextMiningLangSupported() {
		return isTextMiningLangSupported;
	}

	public void setTextMiningLangSupported(boolean textMiningLangSupported) {
		isTextMiningLangSupported = textMiningLangSupported;
	}
}
