// Stand-in for the platform type com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory: gives the globalization settings of branches, kept as branch-level configuration in the store folder.
package com.melvaza.wcm.service.g11n.blc;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.blc.BranchLevelConfigBranchInfo;
import com.melvaza.wcm.service.blc.BranchLevelConfigRegistry;
import com.melvaza.ui.teamsite.g11n.G11NUtilities;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BranchConfigProviderFactory {

    private static final Provider PROVIDER = new Provider();

    private BranchConfigProviderFactory() {
    }

    public static BranchConfigProviderIfc getProvider() {
        return PROVIDER;
    }

    /**
     * One record per branch: {"masterLocale": "en_US", "locales": ["fr_FR", ...]}.
     */
    public static final class Provider implements BranchConfigProviderIfc {

        static final String CONFIG_ID = "iw.config_branch.g11n";
        static final String ROOT_FOLDER = "g11n";

        private Provider() {
            BranchLevelConfigBranchInfo info = new BranchLevelConfigBranchInfo();
            info.setId(CONFIG_ID);
            info.setRootFolderName(ROOT_FOLDER);
            BranchLevelConfigRegistry.registerBranchConfig(new BranchLevelConfigBranchInfo[] { info });
        }

        @Override
        public boolean isG11NEnabled(CSClient client, CSBranch branch) throws BranchConfigException {
            return getMasterLocale(client, branch) != null;
        }

        @Override
        public Locale getMasterLocale(CSClient client, CSBranch branch) throws BranchConfigException {
            JSONObject record = record(branch);
            return record == null ? null : G11NUtilities.getLocaleFromString(record.optString("masterLocale", null));
        }

        @Override
        public Set<Locale> getAllowedLocales(CSClient client, CSBranch branch) throws BranchConfigException {
            Set<Locale> locales = new LinkedHashSet<Locale>();
            JSONObject record = record(branch);
            JSONArray array = record == null ? null : record.optJSONArray("locales");
            for (int i = 0; array != null && i < array.length(); i++) {
                locales.add(G11NUtilities.getLocaleFromString(array.getString(i)));
            }
            return locales;
        }

        /**
         * Saves the branch's master locale and the other allowed locales (the master is left out
         * of them).
         */
        public synchronized void setLocales(CSBranch branch, Locale masterLocale, Collection<Locale> locales)
                throws BranchConfigException {
            JSONArray array = new JSONArray();
            for (Locale locale : new LinkedHashSet<Locale>(locales)) {
                if (!locale.equals(masterLocale)) {
                    array.put(locale.toString());
                }
            }
            JSONObject record = new JSONObject();
            record.put("masterLocale", masterLocale.toString());
            record.put("locales", array);
            BranchLevelConfigRegistry.getInstance().setConfig(ROOT_FOLDER, key(branch), record);
        }

        private JSONObject record(CSBranch branch) throws BranchConfigException {
            return BranchLevelConfigRegistry.getInstance().getConfigs(ROOT_FOLDER).get(key(branch));
        }

        private static String key(CSBranch branch) throws BranchConfigException {
            if (branch == null) {
                throw new BranchConfigException("No branch given");
            }
            try {
                return branch.getVPath().getPathNoServer().toString();
            } catch (Exception e) {
                throw new BranchConfigException("Cannot read the branch path", e);
            }
        }
    }
}
