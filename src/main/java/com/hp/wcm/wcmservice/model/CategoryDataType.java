package com.hp.wcm.wcmservice.model;

import java.util.List;

/**
 * A data type of a content item category: its content template name, the locations that share
 * it, the form settings and the view options.
 */
public class CategoryDataType {

    /**
     * allowedTag, dctName, dcrStyle and dcrRenaming are kept as given; nothing here checks their
     * values.
     */
    private String allowedTag;
    private String dctName;
    /**
     * Vpaths (or vpath patterns) of the workareas sharing the data type.
     */
    private List<String> locations;
    /**
     * Whether every location is a plain vpath; set by the service, not read from the request.
     */
    private boolean locationsEditable;
    private String dcrStyle;
    private String dcrRenaming;
    /**
     * An int, so a request without it gives 0, not null.
     */
    private int itemsPerPage;
    /**
     * Null until set, like every other object field here.
     */
    private ViewOpts viewOpts;

    public String getAllowedTag() {
        return allowedTag;
    }

    public void setAllowedTag(String allowedTag) {
        this.allowedTag = allowedTag;
    }

    public String getDctName() {
        return dctName;
    }

    public void setDctName(String dctName) {
        this.dctName = dctName;
    }

    /**
     * Returns the list as stored, which is null when none was set.
     */
    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    public boolean isLocationsEditable() {
        return locationsEditable;
    }

    public void setLocationsEditable(boolean locationsEditable) {
        this.locationsEditable = locationsEditable;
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

    public ViewOpts getViewOpts() {
        return viewOpts;
    }

    public void setViewOpts(ViewOpts viewOpts) {
        this.viewOpts = viewOpts;
    }
}
