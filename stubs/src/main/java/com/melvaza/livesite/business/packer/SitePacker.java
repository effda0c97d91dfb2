// Stand-in for the platform type com.melvaza.livesite.business.packer.SitePacker: a package of sites (masters or children) handed back by the site business object.
package com.melvaza.livesite.business.packer;

import java.util.ArrayList;
import java.util.List;

public class SitePacker<T> {

    private final List<T> sites = new ArrayList<T>();

    public SitePacker(List<T> sites) {
        this.sites.addAll(sites);
    }

    public List<T> getPackage() {
        return sites;
    }
}
