package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.FileNode;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;

/**
 * Public service interface.
 *
 */
public interface FileService extends Service {

    /**
     * File service error.
     */
    public static final String FILE_SERVICE_ERROR = "Service.File.Error";

    /**
     * Returns whether the file exists and its content modification date.
     * @param csClient authenticated CSClient.
     * @param vpath file vpath.
     * @return FileNode.
     */
    public FileNode isFileUpdated(CSClient csClient, String vpath);
}
