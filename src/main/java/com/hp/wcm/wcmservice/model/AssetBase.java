package com.hp.wcm.wcmservice.model;

/**
 * Summary of a media, resource or content item file as listed in the asset views: the work data
 * of the file plus its DCR, locale and content source edit details.
 */
public class AssetBase extends AbstractAsset {

    /**
     * True when the file carries a templating data type, that is, it is a content item.
     */
    private boolean isDcr;

    /**
     * A plain string here, unlike the Locale object that AssociatedFile keeps.
     */
    private String locale;

    private boolean localizable;

    private boolean isLocalizedRendition;

    /**
     * Set from the content source the file was imported from; false for files of no source.
     */
    private boolean edit;

    private String webViewLink;

    /**
     * @return true if the file is a DCR.
     */
    public boolean getIsDcr() {
        // The get prefix keeps "is" in the JSON name, giving isDcr, while isLocalizable and isEdit
        // give localizable and edit. Renaming an accessor renames its JSON field.
        return isDcr;
    }

    /**
     * @param isDcr
     */
    public void setIsDcr(boolean isDcr) {
        this.isDcr = isDcr;
    }

    /**
     * @return the locale of the file.
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @param locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * @return true if the file can be localized.
     */
    public boolean isLocalizable() {
        return localizable;
    }

    /**
     * @param localizable
     */
    public void setLocalizable(boolean localizable) {
        this.localizable = localizable;
    }

    /**
     * @return true if the file is a localized rendition of another file.
     */
    public boolean getIsLocalizedRendition() {
        // Same naming rule as getIsDcr: the JSON property is isLocalizedRendition.
        return isLocalizedRendition;
    }

    /**
     * @param isLocalizedRendition
     */
    public void setIsLocalizedRendition(boolean isLocalizedRendition) {
        this.isLocalizedRendition = isLocalizedRendition;
    }

    /**
     * @return true if the file can be edited in its content source.
     */
    public boolean isEdit() {
        return edit;
    }

    /**
     * @param edit
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /**
     * @return the link that opens the file in its content source.
     */
    public String getWebViewLink() {
        return webViewLink;
    }

    /**
     * @param webViewLink
     */
    public void setWebViewLink(String webViewLink) {
        this.webViewLink = webViewLink;
    }
}
