// Stand-in for the platform type com.melvaza.livesite.web.site.form.SiteForm: the site being edited, its file and folder vpaths.
package com.melvaza.livesite.web.site.form;

import com.melvaza.livesite.model.Site;

public class SiteForm {

    private Site site;
    private String vpath;
    private String siteVPath;

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getSiteVPath() {
        return siteVPath;
    }

    public void setSiteVPath(String siteVPath) {
        this.siteVPath = siteVPath;
    }
}
