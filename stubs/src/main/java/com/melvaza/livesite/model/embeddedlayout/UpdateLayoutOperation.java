// Stand-in for the platform type com.melvaza.livesite.model.embeddedlayout.UpdateLayoutOperation: result of changing a grid layout (column widths)
package com.melvaza.livesite.model.embeddedlayout;

public class UpdateLayoutOperation {

    private final String updatedLayout;

    public UpdateLayoutOperation(String updatedLayout) {
        this.updatedLayout = updatedLayout;
    }

    public String getUpdatedLayout() {
        return updatedLayout;
    }
}
