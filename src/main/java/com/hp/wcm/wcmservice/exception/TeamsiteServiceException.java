/*
 * Unchecked parent that most exceptions in this package extend. It holds a message key or a cause,
 * and when built with the list constructor it holds several error messages.
 */
package com.hp.wcm.wcmservice.exception;

import java.util.List;

public class TeamsiteServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private List<String> messages;

	public TeamsiteServiceException(Exception cause) {
		super(cause);
	}

	public TeamsiteServiceException(String indicator) {
		super(indicator);
	}

	public TeamsiteServiceException(String indicator, Exception cause) {
		super(indicator, cause);
	}

	/**
	 * The summary text becomes getMessage() and the list is stored as given. The list stays null
	 * when any other constructor is used.
	 */
	public TeamsiteServiceException(List<String> messages) {
		super("There are multiple errors");
		setMessages(messages);
	}

	public List<String> getMessages() {
		return messages;
	}

	/**
	 * Protected, so only subclasses and code in this package can replace the list after
	 * construction.
	 */
	protected void setMessages(List<String> messages) {
		this.messages = messages;
	}

}
