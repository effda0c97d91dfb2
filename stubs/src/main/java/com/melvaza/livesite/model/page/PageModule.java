// Stand-in for the platform type com.melvaza.livesite.model.page.PageModule: a module placed on a page
package com.melvaza.livesite.model.page;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PageModule {

    private String baseModuleVpath;
    private Integer version;
    private List<ModuleState> states = new ArrayList<ModuleState>();
    private String initComponentId;
    private String rootPath = "";

    public PageModule() {
    }

    /** The module as placed on a page, started by the given component. */
    public PageModule(BaseModule base, String initComponentId) {
        this.baseModuleVpath = base.getBaseModuleVpath();
        this.version = base.getVersion();
        if (base.getModuleConfig() != null) {
            this.states = new ArrayList<ModuleState>(base.getModuleConfig().getModuleStates());
        }
        this.initComponentId = initComponentId;
        this.rootPath = base.getDependenciesDir() == null ? "" : base.getDependenciesDir();
    }

    public String getBaseModuleVpath() {
        return baseModuleVpath;
    }

    public Integer getVersion() {
        return version;
    }

    public List<ModuleState> getStates() {
        return states;
    }

    public String getInitComponentId() {
        return initComponentId;
    }

    public String getRootPath() {
        return rootPath;
    }

    /** True when the base module has another version than the one placed on the page. */
    public boolean needsUpdate(BaseModule base) {
        return version == null || version.intValue() != base.getVersion();
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Module");
        if (baseModuleVpath != null) {
            e.addAttribute("BaseModuleVPath", baseModuleVpath);
        }
        if (version != null) {
            e.addAttribute("Version", version.toString());
        }
        if (initComponentId != null) {
            e.addAttribute("InitComponentID", initComponentId);
        }
        e.addAttribute("RootPath", rootPath);
        for (ModuleState state : states) {
            e.add(state.toElement());
        }
        return e;
    }

    public static PageModule fromElement(Element e) {
        PageModule m = new PageModule();
        m.baseModuleVpath = e.attributeValue("BaseModuleVPath");
        String version = e.attributeValue("Version");
        m.version = version == null ? null : Integer.valueOf(version);
        m.initComponentId = e.attributeValue("InitComponentID");
        m.rootPath = e.attributeValue("RootPath", "");
        for (Object o : e.elements("State")) {
            m.states.add(ModuleState.fromElement((Element) o));
        }
        return m;
    }
}
