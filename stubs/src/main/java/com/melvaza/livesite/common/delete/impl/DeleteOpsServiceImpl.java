// Stand-in for the platform type com.melvaza.livesite.common.delete.impl.DeleteOpsServiceImpl: deletes store files, and finds the files of their area that name them.
package com.melvaza.livesite.common.delete.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.delete.model.DependencyResult;
import com.melvaza.livesite.common.delete.service.DeleteOpsService;
import com.melvaza.livesite.common.model.FileOpsResult;
import com.melvaza.livesite.dependency.DependencyProcessor;
import com.melvaza.livesite.dependency.impl.BaseDependencyService;

public class DeleteOpsServiceImpl implements DeleteOpsService {

    private final BaseDependencyService dependencyService = new BaseDependencyService();

    @Override
    public FileOpsResult deleteFile(CSClient client, List<String> vPaths) {
        FileOpsResult result = new FileOpsResult();
        for (String vpath : vPaths) {
            try {
                CSFile file = find(client, vpath);
                if (file == null) {
                    result.addError(vpath, "file not found");
                    continue;
                }
                if (file instanceof CSSimpleFile && ((CSSimpleFile) file).isLocked()
                        && ((CSSimpleFile) file).getLockOwner() != null
                        && !((CSSimpleFile) file).getLockOwner().getName().equals(client.getCurrentUser().getName())) {
                    result.addError(vpath, "file is locked by " + ((CSSimpleFile) file).getLockOwner().getName());
                    continue;
                }
                DependencyResult dependents = dependents(client, vpath, file);
                file.delete();
                result.addSuccess(vpath);
                if (!dependents.getDependents().isEmpty()) {
                    result.addWarning(vpath, "used by " + dependents.getDependents());
                }
            } catch (Exception e) {
                result.addError(vpath, String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    @Override
    public boolean hasDependency(CSClient client, List<String> vPaths) {
        for (DependencyResult result : getDependencies(client, vPaths)) {
            if (!result.getDependents().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<DependencyResult> getDependencies(CSClient client, List<String> vPaths) {
        List<DependencyResult> results = new ArrayList<DependencyResult>();
        for (String vpath : vPaths) {
            CSFile file = find(client, vpath);
            if (file != null) {
                results.add(dependents(client, vpath, file));
            }
        }
        return results;
    }

    /** The simple files of the file's area whose references lead to the file. */
    private DependencyResult dependents(CSClient client, String vpath, CSFile file) {
        DependencyResult result = new DependencyResult(vpath);
        try {
            CSFile root = find(client, file.getVPath().getArea().toString());
            if (root instanceof CSDir) {
                collect(client, (CSDir) root, file.getVPath().getPathNoServer().toString(), result);
            }
        } catch (Exception e) {
            // an area that cannot be walked gives no dependents
        }
        return result;
    }

    private void collect(CSClient client, CSDir dir, String target, DependencyResult result) throws Exception {
        CSNode[] children = dir.getChildren();
        if (children == null) {
            return;
        }
        for (CSNode child : children) {
            if (child instanceof CSDir) {
                collect(client, (CSDir) child, target, result);
            } else if (child instanceof CSSimpleFile && !child.getVPath().getPathNoServer().toString().equals(target)) {
                CSSimpleFile candidate = (CSSimpleFile) child;
                for (DependencyProcessor processor : dependencyService.getDependencyProcessors()) {
                    if (!processor.canProcess(candidate, client)) {
                        continue;
                    }
                    boolean uses = false;
                    for (CSFile used : processor.process(candidate, client)) {
                        if (used.getVPath().getPathNoServer().toString().equals(target)) {
                            uses = true;
                            break;
                        }
                    }
                    if (uses) {
                        result.getDependents().add(candidate.getVPath().toString());
                        break;
                    }
                }
            }
        }
    }

    private static CSFile find(CSClient client, String vpath) {
        try {
            return client.getFile(new CSVPath(vpath));
        } catch (Exception e) {
            return null;
        }
    }
}
