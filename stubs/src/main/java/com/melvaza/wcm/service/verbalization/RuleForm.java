// Stand-in for the platform type com.melvaza.wcm.service.verbalization.RuleForm: the rule being edited, bound from the request (vpath, resource root, edit mode, rule type) with the rule loaded from its file.
package com.melvaza.wcm.service.verbalization;

import java.util.Map;

public class RuleForm {

    private String vpath;
    private String resourceRoot;
    private String editMode;
    private String ruleType;
    private Map<String, Object> rule;

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getResourceRoot() {
        return resourceRoot;
    }

    public void setResourceRoot(String resourceRoot) {
        this.resourceRoot = resourceRoot;
    }

    public String getEditMode() {
        return editMode;
    }

    public void setEditMode(String editMode) {
        this.editMode = editMode;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public Map<String, Object> getRule() {
        return rule;
    }

    public void setRule(Map<String, Object> rule) {
        this.rule = rule;
    }
}
