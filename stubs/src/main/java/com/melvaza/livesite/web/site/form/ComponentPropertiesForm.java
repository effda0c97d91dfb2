// Stand-in for the platform type com.melvaza.livesite.web.site.form.ComponentPropertiesForm: the values sent to change a component on a page or template, and where it is.
package com.melvaza.livesite.web.site.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentPropertiesForm {

    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private String vpath;
    private String siteVpath;
    private String id;
    private boolean isComponentPreview;
    private boolean isInContextEdit;
    private String typeOfProperties;
    private boolean isTemplate;

    public ComponentPropertiesForm(Map<String, String> values) {
        if (values != null) {
            this.values.putAll(values);
        }
    }

    /** The values sent, by name. */
    public Map<String, String> getValues() {
        return values;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getSiteVpath() {
        return siteVpath;
    }

    public void setSiteVpath(String siteVpath) {
        this.siteVpath = siteVpath;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public boolean getIsComponentPreview() {
        return isComponentPreview;
    }

    public void setIsComponentPreview(boolean isComponentPreview) {
        this.isComponentPreview = isComponentPreview;
    }

    public boolean getIsInContextEdit() {
        return isInContextEdit;
    }

    public void setIsInContextEdit(boolean isInContextEdit) {
        this.isInContextEdit = isInContextEdit;
    }

    public String getTypeOfProperties() {
        return typeOfProperties;
    }

    public void setTypeOfProperties(String typeOfProperties) {
        this.typeOfProperties = typeOfProperties;
    }

    public boolean getIsTemplate() {
        return isTemplate;
    }

    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }
}
