package com.hp.wcm.wcmservice.request;

import java.util.List;

/**
 * Request to check, for a category and data type, in which of the given
 * locations (work area vpaths) a data capture template already exists.
 */
public class DctPathValidateRequest {

    private String categoryName;

    private String dataTypeName;

    /**
     * Work area vpaths to check; nothing here gives it a default, so it stays null until set.
     */
    private List<String> locations;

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

    public List<String> getLocations() {
        return locations;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through.
     */
    public void setLocations(List<String> locations) {
        this.locations = locations;
    }
}
