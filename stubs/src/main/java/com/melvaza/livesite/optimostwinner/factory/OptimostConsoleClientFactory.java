// Stand-in for the platform type com.melvaza.livesite.optimostwinner.factory.OptimostConsoleClientFactory: the experiment server's client; with no server here, pages come back with no experiment status.
package com.melvaza.livesite.optimostwinner.factory;

import java.util.ArrayList;
import java.util.List;

import com.melvaza.optimost.model.TSInfo;

public class OptimostConsoleClientFactory {

    public List<TSInfo> getWinnerStatus(List<TSInfo> pages) {
        return new ArrayList<TSInfo>(pages);
    }
}
