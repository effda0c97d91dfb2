/*
 * Holds a placeholder's allowed action and the most components it may take. One constructor copies
 * both from a PlaceholderPermissions; with the no-argument constructor they are set one by one.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.page.PlaceholderAction;
import com.melvaza.livesite.model.page.PlaceholderPermissions;

public class WCMPlaceholderPermissions {

    public static final String ELEMENT_PERMISSIONS="Permissions";
    public static final String ELEMENT_ACTION="Action";

    private PlaceholderAction action;

    /**
     * Defaults to 1 with the no-argument constructor. The copying constructor replaces it with the
     * source's Integer value.
     */
    private Integer maxComponents=1;


    public PlaceholderAction getAction() {
        return action;
    }

    /**
     * @param placeHolderAction
     */
    public void setAction(PlaceholderAction placeHolderAction) {
        this.action=placeHolderAction;
    }

    public Integer getMaxComponents() {
        return this.maxComponents;
    }

    /**
     * @param maxComponents
     */
    public void setMaxComponents(Integer maxComponents) {
        this.maxComponents=maxComponents;
    }

    /**
     * @param placeHolderPermissions
     */
    public WCMPlaceholderPermissions(PlaceholderPermissions placeHolderPermissions) {
        // Both values are read from placeHolderPermissions, so it must not be null.
        this.action=placeHolderPermissions.getAction();
        this.maxComponents=placeHolderPermissions.getMaxComponents();
    }

    public WCMPlaceholderPermissions() {

    }

}
