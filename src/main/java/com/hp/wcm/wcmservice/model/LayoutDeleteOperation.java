package com.hp.wcm.wcmservice.model;

/**
 * Result of removing a component or form from a layout: the updated layout and the id of the
 * fragment removed.
 */
public class LayoutDeleteOperation extends LayoutUpdateOperation {

    /**
     * Id of the fragment removed; the inherited updatedLayout holds the layout without it.
     */
    private String fragmentId;

    public String getFragmentId() {
        return fragmentId;
    }

    public void setFragmentId(String fragmentId) {
        this.fragmentId = fragmentId;
    }
}
