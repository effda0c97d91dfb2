// Stand-in for the platform type com.melvaza.livesite.model.rule.Segment: a visitor segment and the sites it is used on
package com.melvaza.livesite.model.rule;

import java.util.ArrayList;
import java.util.List;

public class Segment {

    private String id;
    private String name;
    private final List<SiteSegment> siteSegments = new ArrayList<SiteSegment>();

    public Segment() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The segment's use on each site; add to it to record one. */
    public List<SiteSegment> getSiteSegments() {
        return siteSegments;
    }
}
