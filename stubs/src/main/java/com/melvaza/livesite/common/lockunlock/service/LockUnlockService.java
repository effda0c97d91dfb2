// Stand-in for the platform type com.melvaza.livesite.common.lockunlock.service.LockUnlockService: locks and unlocks files in the content store.
package com.melvaza.livesite.common.lockunlock.service;

import java.util.List;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.common.model.FileOpsResult;

public interface LockUnlockService {

    FileOpsResult lockFiles(List<String> vPaths, String comment, CSClient client);

    FileOpsResult unLockFiles(List<String> vPaths, CSClient client);
}
