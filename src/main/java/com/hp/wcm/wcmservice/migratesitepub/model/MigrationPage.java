package com.hp.wcm.wcmservice.migratesitepub.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class keep the migrate information for each of page. It kept the
 * component information with fixed layout mapping which will be used for
 * generate new fixed layout.
 * 
 */
public class MigrationPage implements Serializable {

    private static final long serialVersionUID = 2571366231302219867L;
    public static final String PAGE_LOCKED_ERROR = "sitepub.migrate.analyze.pagelocked";
    public static final String SITE_LOCKED_ERROR = "sitepub.migrate.analyze.sitelocked";
    public static final String TEMPLATE_LOCKED_ERROR = "sitepub.migrate.analyze.templatelocked";
    public static final String PAGE_FREESTYLE_ERROR = "sitepub.migrate.analyze.pagefreestyle";
    public static final String PAGE_NOT_MIGRATED_ERROR = "sitepub.migrate.revert.analyze.notMigrated";

    public enum MigrationErrorType {
        /**
         * The all constant carries an empty message, so setErrorType(all) sets the error reason to
         * an empty string rather than leaving it null.
         */
        freestyle(PAGE_FREESTYLE_ERROR), locked(PAGE_LOCKED_ERROR), all(""), unmigrated(PAGE_NOT_MIGRATED_ERROR);

        private String errorMessage;

        MigrationErrorType(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString() {
            return errorMessage;
        }
    };

    private Map<String, List<MigrationComponent>> pageComponets;

    /**
     * id of page
     */
    private String id;
    private String areaRelativePath;

    /**
     * page name
     */
    private String name;

    /**
     * indicate page is migrate able or not
     */
    private boolean migrateable;
    private String migrateErrorReason;

    private MigrationErrorType errorType;

    /**
     * @return all page components in page
     */
    public Map<String, List<MigrationComponent>> getPageComponets() {
        return pageComponets;
    }

    /**
     * add page components with area into pageComponets cache
     * 
     * @param areaId
     *            Id of area
     * @param pComponets
     *            pageComponets
     */
    public void setPageComponetsInArea(String areaId, List<MigrationComponent> pComponets) {
        // A null list is ignored, leaving any existing entry for the area in place rather than
        // removing it.
        if (pComponets == null) {
            return;
        }
        if (this.pageComponets == null) {
            this.pageComponets = new HashMap<String, List<MigrationComponent>>();
        }
        // Replaces any list already stored for the area; the caller's list is kept by reference,
        // not copied.
        this.pageComponets.put(areaId, pComponets);
    }

    /**
     * @param areaId
     *            area
     * @return the page components matching current area
     */
    public List<MigrationComponent> getPageComponetsInArea(String areaId) {
        // Returns null both when no components were ever added and when the area has none.
        return pageComponets == null ? null : pageComponets.get(areaId);
    }

    /**
     * add page components into page components cache map
     * 
     * @param areaId
     *            Id of area
     * @param pageComponet
     *            page component
     */
    public void addPageComponet(String areaId, MigrationComponent pageComponet) {
        if (pageComponets == null) {
            pageComponets = new HashMap<String, List<MigrationComponent>>();
        }
        if (!pageComponets.containsKey(areaId)) {
            pageComponets.put(areaId, new ArrayList<MigrationComponent>());
        }
        List<MigrationComponent> components = pageComponets.get(areaId);
        // Adds to the stored list itself, so lists handed in through setPageComponetsInArea are
        // mutated here.
        components.add(pageComponet);
        // The put is redundant for the same list instance but harmless.
        pageComponets.put(areaId, components);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPageComponets(Map<String, List<MigrationComponent>> pageComponets) {
        this.pageComponets = pageComponets;
    }

    public String getMigrateErrorReason() {
        return migrateErrorReason;
    }

    public void setMigrateErrorReason(String migrateErrorReason) {
        this.migrateErrorReason = migrateErrorReason;
    }

    public boolean isMigrateable() {
        return migrateable;
    }

    public void setMigrateable(boolean isMigrateable) {
        this.migrateable = isMigrateable;
    }

    public String getAreaRelativePath() {
        return areaRelativePath;
    }

    public void setAreaRelativePath(String areaRelativePath) {
        this.areaRelativePath = areaRelativePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MigrationErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(MigrationErrorType errorType) {
        this.errorType = errorType;
        // A null type leaves the previous error reason untouched instead of clearing it.
        if (this.errorType != null) {
            setMigrateErrorReason(this.errorType.toString());
        }
    }

}
