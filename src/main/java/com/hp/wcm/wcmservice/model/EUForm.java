package com.hp.wcm.wcmservice.model;

/**
 * An end user form file as listed in the forms view: the asset properties of the form file plus
 * the scope it was listed in (project or global), the path of its message file and whether it is
 * a localized rendition.
 */
public class EUForm extends AbstractAsset {

    private String scope;

    private String formMsgPath;

    private boolean isLocalizedRendition;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getFormMsgPath() {
        return formMsgPath;
    }

    public void setFormMsgPath(String formMsgPath) {
        this.formMsgPath = formMsgPath;
    }

    /**
     * Named getIsLocalizedRendition, so bean introspection gives the property the name
     * isLocalizedRendition; renaming the getter renames the property.
     */
    public boolean getIsLocalizedRendition() {
        return isLocalizedRendition;
    }

    public void setIsLocalizedRendition(boolean isLocalizedRendition) {
        this.isLocalizedRendition = isLocalizedRendition;
    }
}
