// Stand-in for the platform type com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderException: a content template could not be built, read or saved; the id names the failure.
package com.melvaza.wcm.service.formspub.contenttemplate.builder;

public class ContentTemplateBuilderException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String id;

    public ContentTemplateBuilderException(String id, Throwable cause) {
        super(id, cause);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
