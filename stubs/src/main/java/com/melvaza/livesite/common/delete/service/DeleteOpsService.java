// Stand-in for the platform type com.melvaza.livesite.common.delete.service.DeleteOpsService: deletes files and reports what depends on them.
package com.melvaza.livesite.common.delete.service;

import java.util.Collection;
import java.util.List;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.common.delete.model.DependencyResult;
import com.melvaza.livesite.common.model.FileOpsResult;

public interface DeleteOpsService {

    FileOpsResult deleteFile(CSClient client, List<String> vPaths);

    boolean hasDependency(CSClient client, List<String> vPaths);

    Collection<DependencyResult> getDependencies(CSClient client, List<String> vPaths);
}
