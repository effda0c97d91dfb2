package com.hp.wcm.wcmservice.migratesitepub.model;

import java.io.Serializable;

/**
 * This class describe the components in pages.
 * 
 */
public class MigrationComponent implements Serializable {

    /**
     * Fixed serial id; changing the field set without thought can break reading previously
     * serialized components.
     */
    private static final long serialVersionUID = 1975543213219013724L;

    /**
     * This is the placeholder id which current component inserted into.
     */
    private String placeholderId = null;

    /**
     * The position of the component in the placeholder {@link #placeholderId}.
     * The index begins from 0; if it is less than 0, the current component is
     * out of the placeholder.
     */
    private int placeholderIndex = -1;

    /**
     * Id of content area of fixed layout
     */
    private String fixedLayoutAreaId;

    /**
     * the position of the component in the content are in fixed layout
     */
    private int fixedLayoutAreaIndex;

    /**
     * Id of the component
     */
    private String ComponentId;

    /**
     * Id of the template component associated to this component
     */
    private String templateComponentId;

    /**
     * the page ID
     */
    private String pageId;

    /**
     * the virtual path to this component
     */
    private String componentVPath;

    public String getPlaceholderId() {
        return placeholderId;
    }

    public void setPlaceholderId(String placeholderId) {
        this.placeholderId = placeholderId;
    }

    public int getPlaceholderIndex() {
        return placeholderIndex;
    }

    public void setPlaceholderIndex(int placeholderIndex) {
        this.placeholderIndex = placeholderIndex;
    }

    public String getFixedLayoutAreaId() {
        return fixedLayoutAreaId;
    }

    public void setFixedLayoutAreaId(String fixedLayoutAreaId) {
        this.fixedLayoutAreaId = fixedLayoutAreaId;
    }

    public int getFixedLayoutAreaIndex() {
        return fixedLayoutAreaIndex;
    }

    public void setFixedLayoutAreaIndex(int fixedLayoutAreaIndex) {
        this.fixedLayoutAreaIndex = fixedLayoutAreaIndex;
    }

    public String getComponentId() {
        return ComponentId;
    }

    /**
     * Writes the capitalized field ComponentId, which getComponentId reads; the parameter name
     * differs only in case.
     */
    public void setComponentId(String componentId) {
        ComponentId = componentId;
    }

    public String getTemplateComponentId() {
        return templateComponentId;
    }

    public void setTemplateComponentId(String templateComponentId) {
        this.templateComponentId = templateComponentId;
    }

    /**
     * Indicate this component is in placeholder or not. If it is in
     * placeholder, return true; if not, return false.
     * 
     * @return boolean
     */
    public boolean isInPlaceholder() {
        // Both conditions must hold, so a placeholder id with index -1 (the default) counts as
        // outside; index 0 is the first slot.
        return (placeholderId != null && placeholderIndex > -1);
    }

    /**
     * The misspelled accessor names are the bean property name, so callers and any
     * reflection-based mapping depend on them.
     */
    public String getCompnentVPath() {
        return componentVPath;
    }

    public void setCompnentVPath(String compnentVPath) {
        this.componentVPath = compnentVPath;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

}
