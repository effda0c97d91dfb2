// Stand-in for the platform type com.melvaza.livesite.business.BusinessDependencyService: records on a file the files it depends on.
package com.melvaza.livesite.business;

import java.util.LinkedHashSet;
import java.util.Set;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.DependentURI;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.Page;

public class BusinessDependencyService extends BaseBusiness {

    /** The attribute that lists a file's dependencies, one per line. */
    public static final String DEPENDENCIES_EA = "TeamSite/LiveSite/Dependencies";

    public BusinessDependencyService(LiveSiteContext context) {
        super(context);
    }

    /** Adds the URIs to the file's recorded dependencies. */
    public void registerDependency(Set<DependentURI> uris, CSSimpleFile file) throws CSException {
        Set<String> all = new LinkedHashSet<String>();
        String recorded = ea(file, DEPENDENCIES_EA);
        if (recorded != null) {
            for (String line : recorded.split("\n")) {
                if (!line.trim().isEmpty()) {
                    all.add(line.trim());
                }
            }
        }
        if (uris != null) {
            for (DependentURI uri : uris) {
                if (uri.getURI() != null) {
                    all.add(uri.getURI());
                }
            }
        }
        setEAs(file, DEPENDENCIES_EA, String.join("\n", all));
    }

    /** Records on the page's file the files the page needs (its templates, components, forms, module and resources). */
    public void registerDependency(Site site, Page page, CSSimpleFile file) throws CSException {
        registerDependency(page.getDependantURIs(site), file);
    }
}
