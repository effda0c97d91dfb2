/*
 * Exception whose message is always the fixed key Service.Html2Template.Error, so callers tell
 * cases apart by the cause or by the optional template id rather than by the text.
 */
package com.hp.wcm.wcmservice.exception;

public class Html2TemplateException extends TeamsiteServiceException {
	private String templateId;

	private static final String HTML2TEMPLATE_ERROR = "Service.Html2Template.Error";

	public Html2TemplateException() {
		super(HTML2TEMPLATE_ERROR);
	}

	public Html2TemplateException(Exception exception) {
		super(HTML2TEMPLATE_ERROR, exception);
	}

	/**
	 * The string here is the template id, not a message. Only this constructor sets templateId, so
	 * it stays null otherwise.
	 */
	public Html2TemplateException(String templateId) {
		super(HTML2TEMPLATE_ERROR);
		setTemplateId(templateId);
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

}
