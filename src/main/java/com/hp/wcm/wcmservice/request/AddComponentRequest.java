package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.NotNull;

/**
 * 
 * Request class used to add a component to a layout
 * element or PlaceHolder.<br/>
 * <br/>
 * The request extends AddRequest with the id of the component to add,
 * the vpath-encoded area relative path of the component file.
 * 
 */
public class AddComponentRequest extends AddRequest {

    /**
     * The component id is required; validation rejects a request without it.
     */
    @NotNull
    private String componentId;

    /**
     * Leaves every field unset for request binding.
     */
    public AddComponentRequest() {
        super();
    }

    /**
     * Adds into a layout element; the placeholder id is left null.
     */
    public AddComponentRequest(String componentId, String layoutElementId, int index, boolean fullWidth) {
        // The component is placed at the given index of the layout element.
        super(null, layoutElementId, index, fullWidth);
        // A null component id is accepted here and is caught only when the request is validated.
        this.componentId = componentId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}
