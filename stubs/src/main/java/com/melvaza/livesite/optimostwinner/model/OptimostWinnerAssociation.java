// Stand-in for the platform type com.melvaza.livesite.optimostwinner.model.OptimostWinnerAssociation: the pages of a site that take part in experiments.
package com.melvaza.livesite.optimostwinner.model;

import java.util.ArrayList;
import java.util.List;

public class OptimostWinnerAssociation {

    private final List<PageInfo> associations = new ArrayList<PageInfo>();

    public List<PageInfo> getAssociations() {
        return associations;
    }
}
