package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Synchronize one Component of a page with its source. Action 1 overwrites the page's copy.
 */
public class SynchronizeComponentRequest {

    /**
     * Must be present and limited to 0 or 1.
     */
    @NotNull
    @Min(0)
    @Max(1)
    private Integer action;

    /**
     * Required by bean validation; the constraint applies only where a validator checks the
     * request.
     */
    @NotNull
    private String componentId;

    /**
     * Unboxes; throws NullPointerException while action is unset.
     */
    public int getAction() {
        return action;
    }

    /**
     * Accepts any Integer, null included; the 0..1 range holds only once a validator has checked
     * it.
     */
    public void setAction(Integer action) {
        this.action = action;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}
