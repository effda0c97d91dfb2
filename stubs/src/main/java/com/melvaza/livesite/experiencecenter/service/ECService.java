// Stand-in for the platform type com.melvaza.livesite.experiencecenter.service.ECService: keeps the experience centre's tracking data of store files.
package com.melvaza.livesite.experiencecenter.service;

import java.util.Locale;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.experiencecenter.exception.ECException;
import com.melvaza.livesite.experiencecenter.model.ECRequest;

public interface ECService {

    void persistTrackingInfo(ECRequest request) throws ECException;

    void renameECTrackingInfo(CSVPath oldVPath, CSVPath newVPath, String projectId);

    void deleteECTrackingInfo(String vpath, String projectId, String localeName);

    void processLocalizedDependencies(CSSimpleFile file, Locale locale) throws CSException;
}
