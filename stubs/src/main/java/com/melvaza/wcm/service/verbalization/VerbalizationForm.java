// Stand-in for the platform type com.melvaza.wcm.service.verbalization.VerbalizationForm: the condition or action being edited, bound from the request (vpath, name, edit mode, and the conditions or actions as JSON text).
package com.melvaza.wcm.service.verbalization;

public class VerbalizationForm {

    private String vpath;
    private String name;
    private String editMode;
    private String conditions;
    private String actions;

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEditMode() {
        return editMode;
    }

    public void setEditMode(String editMode) {
        this.editMode = editMode;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }
}
