// Stand-in for the platform type com.melvaza.livesite.common.lockunlock.impl.LockUnlockServiceImpl: locks and unlocks store files for the current user.
package com.melvaza.livesite.common.lockunlock.impl;

import java.util.List;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.lockunlock.service.LockUnlockService;
import com.melvaza.livesite.common.model.FileOpsResult;

public class LockUnlockServiceImpl implements LockUnlockService {

    @Override
    public FileOpsResult lockFiles(List<String> vPaths, String comment, CSClient client) {
        FileOpsResult result = new FileOpsResult();
        for (String vpath : vPaths) {
            try {
                CSSimpleFile file = simpleFile(client, vpath, result);
                if (file == null) {
                    continue;
                }
                if (file.isLocked()) {
                    if (ownLock(file, client)) {
                        result.addWarning(vpath, "already locked");
                    } else {
                        result.addError(vpath, "locked by " + owner(file));
                    }
                    continue;
                }
                file.lock(comment);
                result.addSuccess(vpath);
            } catch (Exception e) {
                result.addError(vpath, String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    @Override
    public FileOpsResult unLockFiles(List<String> vPaths, CSClient client) {
        FileOpsResult result = new FileOpsResult();
        for (String vpath : vPaths) {
            try {
                CSSimpleFile file = simpleFile(client, vpath, result);
                if (file == null) {
                    continue;
                }
                if (!file.isLocked()) {
                    result.addWarning(vpath, "not locked");
                    continue;
                }
                if (!ownLock(file, client)) {
                    result.addError(vpath, "locked by " + owner(file));
                    continue;
                }
                file.unlock();
                result.addSuccess(vpath);
            } catch (Exception e) {
                result.addError(vpath, String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    private static CSSimpleFile simpleFile(CSClient client, String vpath, FileOpsResult result) {
        CSFile file;
        try {
            file = client.getFile(new CSVPath(vpath));
        } catch (Exception e) {
            file = null;
        }
        if (file == null) {
            result.addError(vpath, "file not found");
            return null;
        }
        if (!(file instanceof CSSimpleFile)) {
            result.addError(vpath, "not a file");
            return null;
        }
        return (CSSimpleFile) file;
    }

    private static boolean ownLock(CSSimpleFile file, CSClient client) throws Exception {
        CSUser owner = file.getLockOwner();
        return owner == null || owner.getName().equals(client.getCurrentUser().getName());
    }

    private static String owner(CSSimpleFile file) throws Exception {
        CSUser owner = file.getLockOwner();
        return owner == null ? "" : owner.getName();
    }
}
