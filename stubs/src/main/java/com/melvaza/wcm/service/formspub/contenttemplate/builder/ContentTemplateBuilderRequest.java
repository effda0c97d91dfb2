// Stand-in for the platform type com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderRequest: what a content template operation works on.
package com.melvaza.wcm.service.formspub.contenttemplate.builder;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.List;

public class ContentTemplateBuilderRequest {

    private CSClient csClient;
    private CSWorkarea currentWorkArea;
    private ContentTemplateDataTypeModel categoryType;
    private String dctCfgFile;
    private boolean updateCIs;
    private boolean globalProj;
    private boolean categoryDctUpdated;
    private boolean dctFileUpdated;
    private List<CSWorkarea> workAreaList;
    private List<CSWorkarea> newlyAddedLocationList;
    private List<CSWorkarea> overWriteLocationList;
    private List<String> addLocationEntryList;
    private List<String> removedLocationList;

    public CSClient getCsClient() {
        return csClient;
    }

    public void setCsClient(CSClient csClient) {
        this.csClient = csClient;
    }

    public CSWorkarea getCurrentWorkArea() {
        return currentWorkArea;
    }

    public void setCurrentWorkArea(CSWorkarea currentWorkArea) {
        this.currentWorkArea = currentWorkArea;
    }

    public ContentTemplateDataTypeModel getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(ContentTemplateDataTypeModel categoryType) {
        this.categoryType = categoryType;
    }

    public String getDctCfgFile() {
        return dctCfgFile;
    }

    public void setDctCfgFile(String dctCfgFile) {
        this.dctCfgFile = dctCfgFile;
    }

    public boolean getUpdateCIs() {
        return updateCIs;
    }

    public void setUpdateCIs(boolean updateCIs) {
        this.updateCIs = updateCIs;
    }

    public boolean isGlobalProj() {
        return globalProj;
    }

    public void setGlobalProj(boolean globalProj) {
        this.globalProj = globalProj;
    }

    public boolean isCategoryDctUpdated() {
        return categoryDctUpdated;
    }

    public void setCategoryDctUpdated(boolean categoryDctUpdated) {
        this.categoryDctUpdated = categoryDctUpdated;
    }

    public boolean isDctFileUpdated() {
        return dctFileUpdated;
    }

    public void setDctFileUpdated(boolean dctFileUpdated) {
        this.dctFileUpdated = dctFileUpdated;
    }

    public List<CSWorkarea> getWorkAreaList() {
        return workAreaList;
    }

    public void setWorkAreaList(List<CSWorkarea> workAreaList) {
        this.workAreaList = workAreaList;
    }

    public List<CSWorkarea> getNewlyAddedLocationList() {
        return newlyAddedLocationList;
    }

    public void setNewlyAddedLocationList(List<CSWorkarea> newlyAddedLocationList) {
        this.newlyAddedLocationList = newlyAddedLocationList;
    }

    public List<CSWorkarea> getOverWriteLocationList() {
        return overWriteLocationList;
    }

    public void setOverWriteLocationList(List<CSWorkarea> overWriteLocationList) {
        this.overWriteLocationList = overWriteLocationList;
    }

    public List<String> getAddLocationEntryList() {
        return addLocationEntryList;
    }

    public void setAddLocationEntryList(List<String> addLocationEntryList) {
        this.addLocationEntryList = addLocationEntryList;
    }

    public List<String> getRemovedLocationList() {
        return removedLocationList;
    }

    public void setRemovedLocationList(List<String> removedLocationList) {
        this.removedLocationList = removedLocationList;
    }
}
