/*
 * Holds the data of a module placed on a page: its base module path, version, list of module
 * states, root path and init component id. The second constructor copies these from a PageModule
 * through the setters. An out-of-date flag sits alongside, and only setIsOutOfDate changes it.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.page.ModuleState;
import com.melvaza.livesite.model.page.PageModule;

import java.util.List;

public class WCMPageModule {

    private String baseModuleVpath;

    private Integer version;

    private List<ModuleState> states;

    /**
     * The empty-string default holds only with the no-argument constructor. The copying
     * constructor overwrites it with whatever the PageModule returns.
     */
    private String rootPath = "";

    private String initComponentId;

    private boolean isOutOfDate=false;

    public WCMPageModule() {

    }

    /**
     * Goes through the setters rather than the fields, so pageModule must not be null. The list
     * from getStates is stored as given, with no copy made here.
     */
    public WCMPageModule(PageModule pageModule) {
        setBaseModuleVpath(pageModule.getBaseModuleVpath());
        setVersion(pageModule.getVersion());
        setStates(pageModule.getStates());
        setInitComponentId(pageModule.getInitComponentId());
        setRootPath(pageModule.getRootPath());

    }

    public String getBaseModuleVpath() {
        return baseModuleVpath;
    }

    public void setBaseModuleVpath(String baseModuleVpath) {
        this.baseModuleVpath = baseModuleVpath;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public List<ModuleState> getStates() {
        return states;
    }

    public void setStates(List<ModuleState> states) {
        this.states = states;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getInitComponentId() {
        return initComponentId;
    }

    public void setInitComponentId(String initComponentId) {
        this.initComponentId = initComponentId;
    }

    public boolean isOutOfDate() {
        return isOutOfDate;
    }

    public void setIsOutOfDate(boolean isOutOfDate) {
        this.isOutOfDate = isOutOfDate;
    }

}
