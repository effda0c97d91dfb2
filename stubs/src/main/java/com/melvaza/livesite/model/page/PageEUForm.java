// Stand-in for the platform type com.melvaza.livesite.model.page.PageEUForm: an end-user form placed on a page
package com.melvaza.livesite.model.page;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PageEUForm {

    /** Where the base form lives: the global project or the site's own project. */
    public enum FormScope {
        global,
        local
    }

    private String baseEUFormVpath;
    private Integer version;
    private String initComponentId;
    private FormScope scope = FormScope.local;
    private String errorTag;

    public PageEUForm() {
    }

    /** The form as placed on a page, shown by the given component. */
    public PageEUForm(BaseEUForm base, String initComponentId, FormScope scope) {
        this.baseEUFormVpath = base.getBaseEUFormVpath();
        this.version = base.getVersion();
        this.initComponentId = initComponentId;
        this.scope = scope;
    }

    public String getBaseEUFormVpath() {
        return baseEUFormVpath;
    }

    public Integer getVersion() {
        return version;
    }

    public String getInitComponentId() {
        return initComponentId;
    }

    public FormScope getScope() {
        return scope;
    }

    /** The message key shown in place of the form when it cannot be used, or null. */
    public String getErrorTag() {
        return errorTag;
    }

    public void setErrorTag(String errorTag) {
        this.errorTag = errorTag;
    }

    /** True when the base form has another version than the one placed on the page. */
    public boolean needsUpdate(BaseEUForm base) {
        return version == null || version.intValue() != base.getVersion();
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("EUForm");
        if (baseEUFormVpath != null) {
            e.addAttribute("BaseEUFormVPath", baseEUFormVpath);
        }
        if (version != null) {
            e.addAttribute("Version", version.toString());
        }
        if (initComponentId != null) {
            e.addAttribute("InitComponentID", initComponentId);
        }
        if (scope != null) {
            e.addAttribute("Scope", scope.name());
        }
        if (errorTag != null) {
            e.addAttribute("ErrorTag", errorTag);
        }
        return e;
    }

    public static PageEUForm fromElement(Element e) {
        PageEUForm f = new PageEUForm();
        f.baseEUFormVpath = e.attributeValue("BaseEUFormVPath");
        String version = e.attributeValue("Version");
        f.version = version == null ? null : Integer.valueOf(version);
        f.initComponentId = e.attributeValue("InitComponentID");
        String scope = e.attributeValue("Scope");
        f.scope = scope == null ? null : FormScope.valueOf(scope);
        f.errorTag = e.attributeValue("ErrorTag");
        return f;
    }
}
