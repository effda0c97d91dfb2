package com.hp.wcm.wcmservice.migratesitepub.model;

import java.io.Serializable;
import java.util.List;

/**
 * Analyze report for Site Pub Revert
 * 
 */
public class SitePubRevertReport implements Serializable {

    /**
     * Shares its serial id value with SitePubMigrationReport; the two are distinct classes so this
     * does not make their forms compatible.
     */
    private static final long serialVersionUID = -8447231243406524279L;

    /**
     * templates
     */
    private List<MigrationPage> templates;

    /**
     * all unrevertible templates list
     */
    private List<MigrationPage> unRevertibleTemplates;

    /**
     * pages list
     */
    private List<MigrationPage> pages;

    /**
     * all unrevertible pages list
     */
    private List<MigrationPage> unRevertiblePages;

    /**
     * Flags set independently of the unrevertible lists; nothing here derives one from the other.
     */
    private boolean pagesLocked;

    private boolean templatesLocked;

    /**
     * id of this report
     */
    private String reportId;

    /**
     * @return the {@link #templates}
     */
    public List<MigrationPage> getTemplates() {
        return templates;
    }

    /**
     * Set value to {@link #templates}
     * 
     * @param templates
     */
    public void setTemplates(List<MigrationPage> templates) {
        this.templates = templates;
    }

    /**
     * @return the {@link #unRevertibleTemplates}
     */
    public List<MigrationPage> getUnRevertibleTemplates() {
        return unRevertibleTemplates;
    }

    /**
     * Set value to {@link #unRevertibleTemplates}
     * 
     * @param unRevertibleTemplates
     */
    public void setUnRevertibleTemplates(List<MigrationPage> unRevertibleTemplates) {
        this.unRevertibleTemplates = unRevertibleTemplates;
    }

    /**
     * @return the {@link #pages}
     */
    public List<MigrationPage> getPages() {
        return pages;
    }

    /**
     * Set value to {@link #pages}
     * 
     * @param pages
     */
    public void setPages(List<MigrationPage> pages) {
        this.pages = pages;
    }

    /**
     * @return the {@link #unRevertiblePages}
     */
    public List<MigrationPage> getUnRevertiblePages() {
        return unRevertiblePages;
    }

    /**
     * Set value to {@link #unRevertiblePages}
     * 
     * @param unRevertiblePages
     */
    public void setUnRevertiblePages(List<MigrationPage> unRevertiblePages) {
        this.unRevertiblePages = unRevertiblePages;
    }

    /**
     * @return the {@link #pagesLocked}
     */
    public boolean isPagesLocked() {
        return pagesLocked;
    }

    /**
     * Set value to {@link #pagesLocked}
     * 
     * @param pagesLocked
     */
    public void setPagesLocked(boolean pagesLocked) {
        this.pagesLocked = pagesLocked;
    }

    /**
     * @return the {@link #templatesLocked}
     */
    public boolean isTemplatesLocked() {
        return templatesLocked;
    }

    /**
     * Set value to {@link #templatesLocked}
     * 
     * @param templatesLocked
     */
    public void setTemplatesLocked(boolean templatesLocked) {
        this.templatesLocked = templatesLocked;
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

}
