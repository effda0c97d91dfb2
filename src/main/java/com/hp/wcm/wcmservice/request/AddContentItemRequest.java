package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.NotNull;

/**
 * 
 * Request class used to add a content item (DCR) to a PlaceHolder.<br/>
 * <br/>
 * The request extends AddRequest with the DCR path and the category and
 * type of the DCR, which select its presentation template.
 * 
 */
public class AddContentItemRequest extends AddRequest {

    /**
     * NotNull takes effect only when the request is validated, and an empty string still passes.
     */
    @NotNull
    private String dcrPath;

    @NotNull
    private String category;

    /**
     * Category and type are needed together to select the presentation template.
     */
    @NotNull
    private String type;

    public String getDcrPath() {
        return dcrPath;
    }

    public void setDcrPath(String dcrPath) {
        this.dcrPath = dcrPath;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
