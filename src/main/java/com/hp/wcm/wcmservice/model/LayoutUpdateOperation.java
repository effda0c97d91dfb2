package com.hp.wcm.wcmservice.model;

/**
 * Result of a change to the layout of a page or template, sent back to the editor: the updated
 * layout markup. The add, delete and move results extend it.
 */
public class LayoutUpdateOperation {

    /**
     * Null until set; the subclasses add their own details but share this field.
     */
    private String updatedLayout;

    public String getUpdatedLayout() {
        return updatedLayout;
    }

    public void setUpdatedLayout(String updatedLayout) {
        this.updatedLayout = updatedLayout;
    }
}
