// Stand-in for the platform type com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateDataTypeModel: a category's data type and its templating settings.
package com.melvaza.wcm.service.formspub.contenttemplate.builder;

import java.util.List;

public class ContentTemplateDataTypeModel {

    private String categoryName;
    private String dataTypeName;
    private String allowedTag;
    private List<String> locations;
    private String dcrStyle;
    private String dcrRenaming;
    private int itemsPerPage;
    private String actionList;
    private int childCollapseThreshold;
    private boolean showTree;
    private String replicantRender;
    private String dcrRenamable;
    private String dcrAutoRenaming;
    private String containerRenderType;
    private String cssURL;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getAllowedTag() {
        return allowedTag;
    }

    public void setAllowedTag(String allowedTag) {
        this.allowedTag = allowedTag;
    }

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    public String getDcrStyle() {
        return dcrStyle;
    }

    public void setDcrStyle(String dcrStyle) {
        this.dcrStyle = dcrStyle;
    }

    public String getDcrRenaming() {
        return dcrRenaming;
    }

    public void setDcrRenaming(String dcrRenaming) {
        this.dcrRenaming = dcrRenaming;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public String getActionList() {
        return actionList;
    }

    public void setActionList(String actionList) {
        this.actionList = actionList;
    }

    public int getChildCollapseThreshold() {
        return childCollapseThreshold;
    }

    public void setChildCollapseThreshold(int childCollapseThreshold) {
        this.childCollapseThreshold = childCollapseThreshold;
    }

    public boolean isShowTree() {
        return showTree;
    }

    public void setShowTree(boolean showTree) {
        this.showTree = showTree;
    }

    public String getReplicantRender() {
        return replicantRender;
    }

    public void setReplicantRender(String replicantRender) {
        this.replicantRender = replicantRender;
    }

    public String getDcrRenamable() {
        return dcrRenamable;
    }

    public void setDcrRenamable(String dcrRenamable) {
        this.dcrRenamable = dcrRenamable;
    }

    public String getDcrAutoRenaming() {
        return dcrAutoRenaming;
    }

    public void setDcrAutoRenaming(String dcrAutoRenaming) {
        this.dcrAutoRenaming = dcrAutoRenaming;
    }

    public String getContainerRenderType() {
        return containerRenderType;
    }

    public void setContainerRenderType(String containerRenderType) {
        this.containerRenderType = containerRenderType;
    }

    public String getCssURL() {
        return cssURL;
    }

    public void setCssURL(String cssURL) {
        this.cssURL = cssURL;
    }
}
