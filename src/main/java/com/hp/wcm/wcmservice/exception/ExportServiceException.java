/*
 * Unchecked exception for export failures that extends RuntimeException directly, so a catch of
 * TeamsiteServiceException does not catch it. Besides message and cause forms, it can carry a list
 * of error messages.
 */
package com.hp.wcm.wcmservice.exception;

import java.util.List;

public class ExportServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private List<String> messages;

	public ExportServiceException(Exception exception) {
		super(exception);
	}

	public ExportServiceException(String indicator) {
		super(indicator);
	}

	public ExportServiceException(String indicator, Exception exception) {
		super(indicator, exception);
	}

	/**
	 * Uses a fixed summary text as getMessage() and keeps the given list for getMessages(). The
	 * other constructors leave that list null.
	 */
	public ExportServiceException(List<String> messages) {
		super("There are multiple errors");
		setMessages(messages);
	}

	public List<String> getMessages() {
		return messages;
	}

	protected void setMessages(List<String> messages) {
		this.messages = messages;
	}
}
