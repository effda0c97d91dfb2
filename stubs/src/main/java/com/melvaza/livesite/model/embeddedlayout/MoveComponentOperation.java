// Stand-in for the platform type com.melvaza.livesite.model.embeddedlayout.MoveComponentOperation: result of moving a component within a grid layout
package com.melvaza.livesite.model.embeddedlayout;

public class MoveComponentOperation {

    private final String updatedLayout;
    private final AddComponentOperation addInfo;
    private final DeleteComponentOperation deleteInfo;

    /**
     * @param updatedLayout the page's grid layout after the move
     * @param addInfo where the component was put
     * @param deleteInfo where the component was taken from
     */
    public MoveComponentOperation(String updatedLayout, AddComponentOperation addInfo,
            DeleteComponentOperation deleteInfo) {
        this.updatedLayout = updatedLayout;
        this.addInfo = addInfo;
        this.deleteInfo = deleteInfo;
    }

    public String getUpdatedLayout() {
        return updatedLayout;
    }

    public AddComponentOperation getAddInfo() {
        return addInfo;
    }

    public DeleteComponentOperation getDeleteInfo() {
        return deleteInfo;
    }
}
