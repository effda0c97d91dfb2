// Stand-in for the platform type com.melvaza.livesite.model.rule.SiteSegment: a segment as used on one site (enabled, priority)
package com.melvaza.livesite.model.rule;

import com.melvaza.livesite.model.Site;

public class SiteSegment {

    private final Site site;
    private final Segment segment;
    private final boolean enabled;
    private final int priority;

    public SiteSegment(Site site, Segment segment, boolean enabled, int priority) {
        this.site = site;
        this.segment = segment;
        this.enabled = enabled;
        this.priority = priority;
    }

    public Site getSite() {
        return site;
    }

    public Segment getSegment() {
        return segment;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPriority() {
        return priority;
    }
}
