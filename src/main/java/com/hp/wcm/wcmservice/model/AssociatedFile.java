package com.hp.wcm.wcmservice.model;

import com.melvaza.ui.teamsite.dependency.DependencyInfo;

import java.util.Locale;

/**
 * A file associated with another one (a page's assets, a template's pages, ...), built from the
 * dependency information of the association. A broken association, whose file no longer
 * exists, is kept with valid set to false.
 */
public class AssociatedFile extends AbstractAsset {

    private String associationType;

    private Locale locale;

    private boolean dcr;

    /**
     * True for a file read from a staging area rather than a workarea.
     */
    private boolean staging;

    /**
     * True when the file belongs to another branch than the file it is associated with.
     */
    private boolean inExternalProject;

    /**
     * Starts false, so a file built by either constructor counts as a broken association until
     * setValid(true) is called.
     */
    private boolean valid;

    private String siteId;

    /**
     * Name of the file the association starts from.
     */
    private String primaryAssetName;

    /**
     * Needed because declaring the two-argument constructor removes the implicit no-argument one.
     */
    public AssociatedFile() {
        super();
    }

    /**
     * @param dependencyInfo the association as read from the store
     * @param locale the locale of the caller, kept until the file's own locale replaces it
     */
    public AssociatedFile(DependencyInfo dependencyInfo, Locale locale) {
        super();
        // dependencyInfo must not be null; only its association type is copied, and every other
        // field keeps its default.
        this.associationType = dependencyInfo.getAssociationType();
        this.locale = locale;
    }

    public String getAssociationType() {
        return associationType;
    }

    public void setAssociationType(String associationType) {
        this.associationType = associationType;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Named isDcr, so Jackson writes this as "dcr", not the "isDcr" that AssetBase writes.
     */
    public boolean isDcr() {
        return dcr;
    }

    public void setDcr(boolean dcr) {
        this.dcr = dcr;
    }

    public boolean isStaging() {
        return staging;
    }

    public void setStaging(boolean staging) {
        this.staging = staging;
    }

    public boolean isInExternalProject() {
        return inExternalProject;
    }

    public void setInExternalProject(boolean inExternalProject) {
        this.inExternalProject = inExternalProject;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getPrimaryAssetName() {
        return primaryAssetName;
    }

    public void setPrimaryAssetName(String primaryAssetName) {
        this.primaryAssetName = primaryAssetName;
    }
}
