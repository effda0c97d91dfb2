// Stand-in for the platform type com.melvaza.wcm.service.blc.BranchLevelConfigRegistry: the registered kinds of branch-level configuration, and the per-branch records of each kind kept in the content store folder.
package com.melvaza.wcm.service.blc;

import com.melvaza.cssdk.filesys.CSRoot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each kind of configuration (by root folder name) is one JSON file that maps a branch vpath
 * (without server) to that branch's record: {@code <store>/.csblc/<rootFolderName>.json}, the store
 * folder being the system property wcm.store.dir.
 */
public class BranchLevelConfigRegistry {

    private static final BranchLevelConfigRegistry INSTANCE = new BranchLevelConfigRegistry();

    private final Map<String, BranchLevelConfigBranchInfo> infos = new LinkedHashMap<String, BranchLevelConfigBranchInfo>();

    private BranchLevelConfigRegistry() {
    }

    public static BranchLevelConfigRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the kinds, replacing any registered under the same id.
     */
    public static void registerBranchConfig(BranchLevelConfigBranchInfo[] branchInfos) {
        if (branchInfos == null) {
            return;
        }
        synchronized (INSTANCE) {
            for (BranchLevelConfigBranchInfo info : branchInfos) {
                if (info != null && info.getId() != null) {
                    INSTANCE.infos.put(info.getId(), info);
                }
            }
        }
    }

    public synchronized List<BranchLevelConfigBranchInfo> getBranchConfigInfos() {
        return new ArrayList<BranchLevelConfigBranchInfo>(infos.values());
    }

    /**
     * All records of one kind, by branch vpath.
     */
    public synchronized Map<String, JSONObject> getConfigs(String rootFolderName) throws BranchConfigException {
        JSONObject all = load(rootFolderName);
        Map<String, JSONObject> result = new LinkedHashMap<String, JSONObject>();
        for (String branch : all.keySet()) {
            result.put(branch, all.getJSONObject(branch));
        }
        return result;
    }

    /**
     * Saves a branch's record of one kind; null removes it.
     */
    public synchronized void setConfig(String rootFolderName, String branchVPath, JSONObject record)
            throws BranchConfigException {
        JSONObject all = load(rootFolderName);
        if (record == null) {
            all.remove(branchVPath);
        } else {
            all.put(branchVPath, record);
        }
        File file = file(rootFolderName);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), all.toString(2).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new BranchConfigException("Cannot save branch configuration " + file, e);
        }
    }

    private JSONObject load(String rootFolderName) throws BranchConfigException {
        File file = file(rootFolderName);
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new BranchConfigException("Cannot read branch configuration " + file, e);
        }
    }

    private static File file(String rootFolderName) {
        return new File(new File(CSRoot.storeDir(), ".csblc"), rootFolderName + ".json");
    }
}
