// Stand-in for the platform type com.melvaza.livesite.common.copy.service.FileCopyService: copies files within the content store.
package com.melvaza.livesite.common.copy.service;

import java.util.List;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.common.model.FileOpsResult;

public interface FileCopyService {

    FileOpsResult copyFiles(CSClient client, List<String> srcPaths, String destPath, boolean overwrite, String type);

    FileOpsResult copyFilesAndRename(CSClient client, List<String> srcPaths, String destPath, String type);

    boolean hasAssociations(CSClient client, List<String> vPaths, String type);
}
