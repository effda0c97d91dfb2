// Stand-in for the platform type com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderResponse: the outcome of a content template operation.
package com.melvaza.wcm.service.formspub.contenttemplate.builder;

import java.util.List;

public class ContentTemplateBuilderResponse {

    private final String status;
    private final ContentTemplateDataTypeModel categoryType;
    private final String dctCfgFile;
    private final boolean updateCIs;
    private final List<String> failedLocationList;

    public ContentTemplateBuilderResponse(String status, ContentTemplateDataTypeModel categoryType, String dctCfgFile,
            boolean updateCIs, List<String> failedLocationList) {
        this.status = status;
        this.categoryType = categoryType;
        this.dctCfgFile = dctCfgFile;
        this.updateCIs = updateCIs;
        this.failedLocationList = failedLocationList;
    }

    public String getStatus() {
        return status;
    }

    public ContentTemplateDataTypeModel getCategoryType() {
        return categoryType;
    }

    public String getDctCfgFile() {
        return dctCfgFile;
    }

    public boolean getUpdateCIs() {
        return updateCIs;
    }

    /**
     * The workareas (vpaths) the data capture template could not be written to.
     */
    public List<String> getFailedLocationList() {
        return failedLocationList;
    }
}
