/*
 * Reports whether a file exists at a vpath and, if it does, its content modification time in epoch
 * milliseconds, packed into a FileNode.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.FileNode;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File service implementation.
 *
 */
public class FileServiceImpl extends StoreService implements FileService {

    private static final Log LOGGER = LogFactory.getLog(FileServiceImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public FileNode isFileUpdated(CSClient csClient, String vpath) {
        CSVPath filePath = new CSVPath(vpath);

        try {
            CSFile file = csClient.getFile(filePath);
            FileNode updatedFile = new FileNode();

            // A missing file returns a FileNode whose exists flag was never set and which has no
            // modification date.
            if (file == null) {
                return updatedFile;
            }

            LOGGER.debug("Fecthing file timestamp for file at vpath: " + vpath);
            updatedFile.setExists(true);
            Date fileModDate = file.getContentModificationDate();
            updatedFile.setModificationDate(fileModDate.getTime());
            return updatedFile;

        } catch (CSException e) {
            LOGGER.error("Failed to get the file at vpath: " + vpath);
            // isFileUpdated declares no checked exceptions, so the CSException is wrapped in the
            // unchecked ThumbnailServiceException. The log line omits the cause.
            throw new ThumbnailServiceException("Failed to fetch file", e);
        }
    }

}
