package com.hp.wcm.wcmservice.migratesitepub.model;

import java.io.Serializable;
import java.util.List;

/**
 * Analyze report for Site Pub Migration
 * 
 */
public class SitePubMigrationReport implements Serializable {

    private static final long serialVersionUID = -8447231243406524279L;

    /**
     * templates ( with all pages, placeholders keep the information which can
     * be used for generate new fixed layout )
     */
    private List<MigrationTemplate> templates;

    /**
     * all unmigrate-able pages list
     */
    private List<MigrationPage> unmigrateAblePages;

    /**
     * pages what will be skipped the layout fixup stage
     */
    private List<MigrationPage> unmigratableLayoutFixupPages;

    /**
     * Set separately from the template page lists; nothing here keeps it in step with them.
     */
    private int totalMigrationPageCount;

    /**
     * id of this report
     */
    private String reportId;

    /**
     * @return the {@link #templates}
     */
    public List<MigrationTemplate> getTemplates() {
        return templates;
    }

    /**
     * Set value to {@link #templates}
     * 
     * @param templates
     */
    public void setTemplates(List<MigrationTemplate> templates) {
        this.templates = templates;
    }

    /**
     * @return the {@link #reportId}
     */
    public String getReportId() {
        return reportId;
    }

    /**
     * Set value to {@link #reportId}
     * 
     * @param reportId
     */
    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * @return the {@link #unmigrateAblePages}
     */
    public List<MigrationPage> getUnmigrateAblePages() {
        return unmigrateAblePages;
    }

    /**
     * Set value to {@link #unmigrateAblePages}
     * 
     * @param unmigrateAblePages
     */
    public void setUnmigrateAblePages(List<MigrationPage> unmigrateAblePages) {
        this.unmigrateAblePages = unmigrateAblePages;
    }

    public int getTotalMigrationPageCount() {
        return totalMigrationPageCount;
    }

    public void setTotalMigrationPageCount(int totalMigrationPageCount) {
        this.totalMigrationPageCount = totalMigrationPageCount;
    }

    public List<MigrationPage> getUnmigratableLayoutFixupPages() {
        return unmigratableLayoutFixupPages;
    }

    public void setUnmigratableLayoutFixupPages(List<MigrationPage> unmigratableLayoutFixupPages) {
        this.unmigratableLayoutFixupPages = unmigratableLayoutFixupPages;
    }

}
