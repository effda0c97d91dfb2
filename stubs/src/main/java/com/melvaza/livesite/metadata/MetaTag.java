// Stand-in for the platform type com.melvaza.livesite.metadata.MetaTag: a meta tag definition (name, type, flags)
package com.melvaza.livesite.metadata;

public class MetaTag {

    /** The kinds of value a meta tag holds. */
    public enum MetaTagType {
        string
    }

    protected String id;
    protected String name;
    protected String type = MetaTagType.string.toString();
    protected Boolean hidden = Boolean.FALSE;
    protected Boolean required = Boolean.FALSE;
    protected Boolean xml = Boolean.FALSE;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getXml() {
        return xml;
    }

    public void setXml(Boolean xml) {
        this.xml = xml;
    }
}
