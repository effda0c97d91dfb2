package com.hp.wcm.wcmservice.model;

/**
 * Result of moving a component within a layout: the updated layout, and the removal from the
 * old place and the addition at the new one.
 */
public class LayoutMoveOperation extends LayoutUpdateOperation {

    /**
     * A move holds both an add and a delete result; either may be null until set.
     */
    private LayoutAddOperation addInfo;

    private LayoutDeleteOperation deleteInfo;

    public LayoutAddOperation getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(LayoutAddOperation addInfo) {
        this.addInfo = addInfo;
    }

    public LayoutDeleteOperation getDeleteInfo() {
        return deleteInfo;
    }

    public void setDeleteInfo(LayoutDeleteOperation deleteInfo) {
        this.deleteInfo = deleteInfo;
    }
}
