// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocalizeResults: the outcomes of a localization, successes and failures in order.
package com.melvaza.wcm.service.g11n.locales;

import java.util.ArrayList;
import java.util.List;

public class LocalizeResults {

    private final List<LocalizeAssetResult> results = new ArrayList<LocalizeAssetResult>();

    public void addSuccess(LocalizeAssetResult result) {
        results.add(result);
    }

    public void addFailure(LocalizeAssetResult result) {
        results.add(result);
    }

    public List<LocalizeAssetResult> getResults() {
        return results;
    }
}
