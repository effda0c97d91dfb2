package com.hp.wcm.wcmservice.model;

/**
 * Display options passed to the client. Most are kept as raw strings and are not parsed or checked
 * here.
 */
public class ViewOpts {

    /**
     * Kept as a single string. No splitting into separate actions happens in this class.
     */
    private String actionList;
    private boolean showTree;
    /**
     * Renaming flags are strings, not booleans, so any value the caller sets is passed on as it
     * is.
     */
    private String dcrRenamable;
    private String cssURL;
    private String dcrAutoRenaming;
    private String replicantRender;
    private String containerRenderType;
    private String newFormRenderMode;
    /**
     * A primitive int, so it reads 0 when no threshold was set.
     */
    private int childCollapseThreshold;

    /**
     * @return the actionList
     */
    public String getActionList() {
        return actionList;
    }

    /**
     * @param actionList
     *            the actionList to set
     */
    public void setActionList(String actionList) {
        this.actionList = actionList;
    }

    /**
     * @return true for showing the tree, false otherwise
     */
    public boolean isShowTree() {
        return showTree;
    }

    /**
     * Setting true for showing the tree, false otherwise
     * 
     * @param showTree
     */
    public void setShowTree(boolean showTree) {
        this.showTree = showTree;
    }

    /**
     * @return the dcrRenamable
     */
    public String getDcrRenamable() {
        return dcrRenamable;
    }

    /**
     * @param dcrRenamable
     *            the dcrRenamable to set
     */
    public void setDcrRenamable(String dcrRenamable) {
        this.dcrRenamable = dcrRenamable;
    }

    /**
     * @return the cssURL
     */
    public String getCssURL() {
        return cssURL;
    }

    /**
     * @param cssURL
     *            the cssURL to set
     */
    public void setCssURL(String cssURL) {
        this.cssURL = cssURL;
    }

    /**
     * @return the dcrAutoRenaming
     */
    public String getDcrAutoRenaming() {
        return dcrAutoRenaming;
    }

    /**
     * @param dcrAutoRenaming
     *            the dcrAutoRenaming to set
     */
    public void setDcrAutoRenaming(String dcrAutoRenaming) {
        this.dcrAutoRenaming = dcrAutoRenaming;
    }

    /**
     * @return the replicantRender
     */
    public String getReplicantRender() {
        return replicantRender;
    }

    /**
     * @param replicantRender
     *            the replicantRender to set
     */
    public void setReplicantRender(String replicantRender) {
        this.replicantRender = replicantRender;
    }

    /**
     * @return the containerRenderType
     */
    public String getContainerRenderType() {
        return containerRenderType;
    }

    /**
     * @param containerRenderType
     *            the containerRenderType to set
     */
    public void setContainerRenderType(String containerRenderType) {
        this.containerRenderType = containerRenderType;
    }

    /**
     * @return the newFormRenderMode
     */
    public String getNewFormRenderMode() {
        return newFormRenderMode;
    }

    /**
     * @param newFormRenderMode
     *            the newFormRenderMode to set
     */
    public void setNewFormRenderMode(String newFormRenderMode) {
        this.newFormRenderMode = newFormRenderMode;
    }

    /**
     * @return the childCollapseThreshold
     */
    public int getChildCollapseThreshold() {
        return childCollapseThreshold;
    }

    /**
     * @param childCollapseThreshold
     *            the childCollapseThreshold to set
     */
    public void setChildCollapseThreshold(int childCollapseThreshold) {
        this.childCollapseThreshold = childCollapseThreshold;
    }

}
