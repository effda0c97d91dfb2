package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.NotNull;

/**
 * 
 * Request class used to add a module to a PlaceHolder.<br/>
 * <br/>
 * The request extends AddRequest with the id of the module to add,
 * the vpath-encoded area relative path of the module in the global project.
 * 
 */
public class AddModuleRequest extends AddRequest {

    /**
     * NotNull rejects only null; an empty module id still passes validation.
     */
    @NotNull
    private String moduleId;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
