// Stand-in for the platform type com.melvaza.livesite.model.embeddedlayout.MoveComponentOperation: result of moving a component within a grid layout
package com.melvaza.livesite.model.embeddedlayout;

public class MoveComponentOperation {

    private final String updatedLayout;
    private final DeleteComponentOperation deleteInfo;

    /**
     * @param updatedLayout the page's grid layout after the move
     * @param deleteInfo where the component was taken from
     */
    public MoveComponentOperation(String updatedLayout, DeleteComponentOperation deleteInfo) {
        this.updatedLayout = updatedLayout;
        this.deleteInfo = deleteInfo;
    }

    public String getUpdatedLayout() {
        return updatedLayout;
    }

    public DeleteComponentOperation getDeleteInfo() {
        return deleteInfo;
    }
}
