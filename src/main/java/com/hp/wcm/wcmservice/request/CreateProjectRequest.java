package com.hp.wcm.wcmservice.request;

/**
 * Request to create a project, to convert an existing branch into a project,
 * or to update a project's properties.<br/>
 * <br/>
 * store and vpath pick the parent branch of a new project (the store's main
 * branch by default); vpath and workAreaVPath name the branch and work area of
 * a project created from an existing branch.
 */
public class CreateProjectRequest {

    /**
     * All fields start null and are not checked here; which ones a call needs depends on whether
     * it creates, converts or updates a project.
     */
    private String name;

    private String description;

    private String group;

    /**
     * Together with vpath picks the parent branch of a new project; by default that parent is the
     * store's main branch.
     */
    private String store;

    private String vpath;

    /**
     * Used with vpath when an existing branch is converted into a project.
     */
    private String workAreaVPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getWorkAreaVPath() {
        return workAreaVPath;
    }

    public void setWorkAreaVPath(String workAreaVPath) {
        this.workAreaVPath = workAreaVPath;
    }
}
