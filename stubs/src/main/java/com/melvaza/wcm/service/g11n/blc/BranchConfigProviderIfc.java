// Stand-in for the platform type com.melvaza.wcm.service.g11n.blc.BranchConfigProviderIfc: a branch's globalization settings (master locale and allowed locales).
package com.melvaza.wcm.service.g11n.blc;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.wcm.service.blc.BranchConfigException;

import java.util.Locale;
import java.util.Set;

public interface BranchConfigProviderIfc {

    boolean isG11NEnabled(CSClient client, CSBranch branch) throws BranchConfigException;

    /**
     * The master locale, or null when the branch is not set up for globalization.
     */
    Locale getMasterLocale(CSClient client, CSBranch branch) throws BranchConfigException;

    /**
     * The locales other than the master that content may be localized into; empty when none.
     */
    Set<Locale> getAllowedLocales(CSClient client, CSBranch branch) throws BranchConfigException;
}
