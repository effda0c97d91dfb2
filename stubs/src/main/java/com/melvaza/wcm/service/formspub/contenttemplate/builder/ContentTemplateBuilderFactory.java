// Stand-in for the platform type com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderFactory: gives the content template builder.
package com.melvaza.wcm.service.formspub.contenttemplate.builder;

public final class ContentTemplateBuilderFactory {

    private static final ContentTemplateBuilderService SERVICE = new ContentTemplateBuilderService();

    private ContentTemplateBuilderFactory() {
    }

    public static ContentTemplateBuilderService getServiceInstance() {
        return SERVICE;
    }
}
