// Stand-in for the platform type com.melvaza.livesite.model.embeddedlayout.AddComponentOperation: result of adding a component to a grid layout
package com.melvaza.livesite.model.embeddedlayout;

public class AddComponentOperation {

    private final String updatedLayout;
    private final String updatedFragment;
    private final String componentId;
    private final String fragment;

    /**
     * @param updatedLayout the page's grid layout after the add
     * @param updatedFragment the layout fragment that changed
     * @param componentId id of the added component
     * @param fragment the added component's fragment
     */
    public AddComponentOperation(String updatedLayout, String updatedFragment, String componentId, String fragment) {
        this.updatedLayout = updatedLayout;
        this.updatedFragment = updatedFragment;
        this.componentId = componentId;
        this.fragment = fragment;
    }

    public String getUpdatedLayout() {
        return updatedLayout;
    }

    public String getUpdatedFragment() {
        return updatedFragment;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getFragment() {
        return fragment;
    }
}
