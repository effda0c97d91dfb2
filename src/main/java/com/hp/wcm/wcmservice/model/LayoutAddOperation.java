package com.hp.wcm.wcmservice.model;

/**
 * Result of adding a component, form or placeholder content to a layout: the updated layout,
 * the updated fragment, and the id and fragment of the component added.
 */
public class LayoutAddOperation extends LayoutUpdateOperation {

    /**
     * Inherits updatedLayout; this adds the updated fragment and the new component's id and
     * fragment.
     */
    private String updatedFragment;

    /**
     * Lets the editor find the added component in the updated layout.
     */
    private String componentId;

    private String fragment;

    public String getUpdatedFragment() {
        return updatedFragment;
    }

    public void setUpdatedFragment(String updatedFragment) {
        this.updatedFragment = updatedFragment;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }
}
