// Stand-in for the platform type com.melvaza.livesite.model.embeddedlayout.AddComponentToPlaceHolderOperation: result of adding a component to a placeholder
package com.melvaza.livesite.model.embeddedlayout;

public class AddComponentToPlaceHolderOperation extends AddComponentOperation {

    private final String removedComponentId;

    /** As for AddComponentOperation, plus the id of the component the placeholder dropped (single placeholders), or null. */
    public AddComponentToPlaceHolderOperation(String updatedLayout, String updatedFragment, String componentId,
            String fragment, String removedComponentId) {
        super(updatedLayout, updatedFragment, componentId, fragment);
        this.removedComponentId = removedComponentId;
    }

    public String getRemovedComponentId() {
        return removedComponentId;
    }
}
