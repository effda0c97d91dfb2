// Stand-in for the platform type com.melvaza.livesite.common.copy.impl.FileCopyServiceImpl: copies store files into a folder, overwriting or renaming.
package com.melvaza.livesite.common.copy.impl;

import java.util.List;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.copy.service.FileCopyService;
import com.melvaza.livesite.common.model.FileOpsResult;

public class FileCopyServiceImpl implements FileCopyService {

    @Override
    public FileOpsResult copyFiles(CSClient client, List<String> srcPaths, String destPath, boolean overwrite, String type) {
        FileOpsResult result = new FileOpsResult();
        for (String src : srcPaths) {
            try {
                CSFile file = find(client, src);
                if (file == null) {
                    result.addError(src, "file not found");
                    continue;
                }
                CSVPath dest = new CSVPath(destPath).concat(file.getName());
                if (!overwrite && find(client, dest.toString()) != null) {
                    result.addError(src, "file exists: " + dest);
                    continue;
                }
                file.copy(dest, overwrite);
                result.addSuccess(dest.toString());
                warnAssociations(file, type, src, result);
            } catch (Exception e) {
                result.addError(src, String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    @Override
    public FileOpsResult copyFilesAndRename(CSClient client, List<String> srcPaths, String destPath, String type) {
        FileOpsResult result = new FileOpsResult();
        for (String src : srcPaths) {
            try {
                CSFile file = find(client, src);
                if (file == null) {
                    result.addError(src, "file not found");
                    continue;
                }
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String base = dot > 0 ? name.substring(0, dot) : name;
                String ext = dot > 0 ? name.substring(dot) : "";
                CSVPath dest = new CSVPath(destPath).concat(name);
                for (int i = 1; find(client, dest.toString()) != null; i++) {
                    dest = new CSVPath(destPath).concat(base + "_" + i + ext);
                }
                file.copy(dest, false);
                result.addSuccess(dest.toString());
                warnAssociations(file, type, src, result);
            } catch (Exception e) {
                result.addError(src, String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    @Override
    public boolean hasAssociations(CSClient client, List<String> vPaths, String type) {
        for (String vpath : vPaths) {
            try {
                CSFile file = find(client, vpath);
                if (file != null && associations(file, type) > 0) {
                    return true;
                }
            } catch (Exception e) {
                // an unreadable file has no associations to report
            }
        }
        return false;
    }

    private static void warnAssociations(CSFile file, String type, String src, FileOpsResult result) throws Exception {
        if (type != null && !type.isEmpty() && associations(file, type) > 0) {
            result.addWarning(src, "associations of type " + type + " are not copied");
        }
    }

    private static int associations(CSFile file, String type) throws Exception {
        CSAssociation[] children = file.getChildAssociations(type, false, false);
        CSAssociation[] parents = file.getParentAssociations(type);
        return (children == null ? 0 : children.length) + (parents == null ? 0 : parents.length);
    }

    private static CSFile find(CSClient client, String vpath) {
        try {
            return client.getFile(new CSVPath(vpath));
        } catch (Exception e) {
            return null;
        }
    }
}
