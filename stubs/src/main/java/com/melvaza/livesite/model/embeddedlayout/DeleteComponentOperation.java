// Stand-in for the platform type com.melvaza.livesite.model.embeddedlayout.DeleteComponentOperation: result of removing a component from a grid layout
package com.melvaza.livesite.model.embeddedlayout;

public class DeleteComponentOperation {

    private final String updatedLayout;
    private final String fragmentId;

    /**
     * @param updatedLayout the page's grid layout after the removal
     * @param fragmentId id of the removed fragment
     */
    public DeleteComponentOperation(String updatedLayout, String fragmentId) {
        this.updatedLayout = updatedLayout;
        this.fragmentId = fragmentId;
    }

    public String getUpdatedLayout() {
        return updatedLayout;
    }

    public String getFragmentId() {
        return fragmentId;
    }
}
