package com.hp.wcm.wcmservice.model;

import java.util.List;
import java.util.Set;

/**
 * A content template (data capture template) of a category, as created, read and updated from
 * the content template form: the category and its data type, the data capture configuration,
 * and the location lists of a shared (global project) template.
 */
public class ContentTemplateData {

    private String categoryName;
    /**
     * Null until set; callers reading its locations or view options must check it first.
     */
    private CategoryDataType categoryDataType;
    /**
     * Content of the data capture configuration file.
     */
    private String dataCfgFile;
    /**
     * Whether the content items of the template are updated to the new template.
     */
    private boolean updateCIs;
    private String currentWorkAreaPath;
    /**
     * False unless set.
     */
    private boolean globalProj;
    /**
     * On update: whether only the category type entry or only the template file changed.
     */
    private boolean onlyTypeUpdated;
    /**
     * Independent of onlyTypeUpdated; nothing here stops both flags from being true, or both
     * false.
     */
    private boolean onlyFileUpdated;
    /**
     * The four location lists are independent of each other and of the data type's locations; each
     * stays null until set.
     */
    private List<String> addOnlyLocationEntryList;
    private List<String> removedLocationList;
    private List<String> newlyAddedLocationList;
    private List<String> overWriteLocationList;
    /**
     * Filled on read when the locations are patterns: the projects they match and the locations
     * outside any project.
     */
    private Set<String> matchedRegexEstudioProjects;
    /**
     * Both sets stay null until set and are stored as given, not copied.
     */
    private Set<String> nonEstudioLocationList;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public CategoryDataType getCategoryDataType() {
        return categoryDataType;
    }

    public void setCategoryDataType(CategoryDataType categoryDataType) {
        this.categoryDataType = categoryDataType;
    }

    public String getDataCfgFile() {
        return dataCfgFile;
    }

    public void setDataCfgFile(String dataCfgFile) {
        this.dataCfgFile = dataCfgFile;
    }

    /**
     * Defaults to false, so the content items are not updated to the new template unless this is
     * set. The get prefix gives the JSON name updateCIs.
     */
    public boolean getUpdateCIs() {
        return updateCIs;
    }

    public void setUpdateCIs(boolean updateCIs) {
        this.updateCIs = updateCIs;
    }

    public String getCurrentWorkAreaPath() {
        return currentWorkAreaPath;
    }

    public void setCurrentWorkAreaPath(String currentWorkAreaPath) {
        this.currentWorkAreaPath = currentWorkAreaPath;
    }

    public boolean isGlobalProj() {
        return globalProj;
    }

    public void setGlobalProj(boolean globalProj) {
        this.globalProj = globalProj;
    }

    public boolean isOnlyTypeUpdated() {
        return onlyTypeUpdated;
    }

    public void setOnlyTypeUpdated(boolean onlyTypeUpdated) {
        this.onlyTypeUpdated = onlyTypeUpdated;
    }

    public boolean isOnlyFileUpdated() {
        return onlyFileUpdated;
    }

    public void setOnlyFileUpdated(boolean onlyFileUpdated) {
        this.onlyFileUpdated = onlyFileUpdated;
    }

    /**
     * Each list getter returns the stored list itself, possibly null.
     */
    public List<String> getAddOnlyLocationEntryList() {
        return addOnlyLocationEntryList;
    }

    public void setAddOnlyLocationEntryList(List<String> addOnlyLocationEntryList) {
        this.addOnlyLocationEntryList = addOnlyLocationEntryList;
    }

    public List<String> getRemovedLocationList() {
        return removedLocationList;
    }

    public void setRemovedLocationList(List<String> removedLocationList) {
        this.removedLocationList = removedLocationList;
    }

    public List<String> getNewlyAddedLocationList() {
        return newlyAddedLocationList;
    }

    public void setNewlyAddedLocationList(List<String> newlyAddedLocationList) {
        this.newlyAddedLocationList = newlyAddedLocationList;
    }

    public List<String> getOverWriteLocationList() {
        return overWriteLocationList;
    }

    public void setOverWriteLocationList(List<String> overWriteLocationList) {
        this.overWriteLocationList = overWriteLocationList;
    }

    public Set<String> getMatchedRegexEstudioProjects() {
        return matchedRegexEstudioProjects;
    }

    public void setMatchedRegexEstudioProjects(Set<String> matchedRegexEstudioProjects) {
        this.matchedRegexEstudioProjects = matchedRegexEstudioProjects;
    }

    public Set<String> getNonEstudioLocationList() {
        return nonEstudioLocationList;
    }

    public void setNonEstudioLocationList(Set<String> nonEstudioLocationList) {
        this.nonEstudioLocationList = nonEstudioLocationList;
    }
}
