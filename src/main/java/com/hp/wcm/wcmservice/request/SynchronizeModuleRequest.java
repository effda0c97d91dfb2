package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Synchronize the Module of a page with the global module. Action 1 overwrites the page's copy.
 */
public class SynchronizeModuleRequest {

    /**
     * Must be present and limited to 0 or 1.
     */
    @NotNull
    @Min(0)
    @Max(1)
    private Integer action;

    /**
     * Unboxes; throws NullPointerException while action is unset.
     */
    public int getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }
}
