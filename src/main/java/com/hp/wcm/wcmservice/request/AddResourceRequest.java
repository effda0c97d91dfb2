package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.NotNull;

/**
 * 
 * Request class used to add a resource to a PlaceHolder.<br/>
 * <br/>
 * The request extends AddRequest with the path of the resource; the
 * resource is shown through the Summary/SmartContent presentation template.
 * 
 */
public class AddResourceRequest extends AddRequest {

    /**
     * NotNull rejects only null; an empty path still passes validation.
     */
    @NotNull
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
