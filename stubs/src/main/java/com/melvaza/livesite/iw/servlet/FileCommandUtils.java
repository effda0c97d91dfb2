// Stand-in for the platform type com.melvaza.livesite.iw.servlet.FileCommandUtils: site map upkeep after files are deleted
package com.melvaza.livesite.iw.servlet;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.business.BusinessSiteMap;
import com.melvaza.livesite.system.RulesFileType;
import com.melvaza.livesite.util.VPathHelper;

import java.util.List;

public class FileCommandUtils {

    private FileCommandUtils() {
    }

    /** Switches the deleted segments off in the site map of every site of their areas. */
    public static void removeSiteMapSegments(List<CSVPath> segments, LiveSiteContext context) {
        BusinessSite sites = context.getBusinessSite();
        BusinessSiteMap siteMaps = context.getBusinessSiteMap();
        VPathHelper helper = VPathHelper.getInstance();
        for (CSVPath segment : segments) {
            String ruleName = RulesFileType.SEGMENT.getRuleName(segment.toString());
            String areaVPath = helper.getAreaVPath(segment.toString());
            List<String> siteVPaths = sites.getEditableSites(areaVPath).getValues();
            for (String siteVPath : siteVPaths) {
                String siteMapVPath = helper.getSiteMapVPath(siteVPath);
                if (siteMaps.siteMapExists(siteMapVPath)
                        && siteMaps.getSiteSegmentByRuleName(siteMapVPath, ruleName) != null) {
                    siteMaps.enableSingleSegment(siteMapVPath, ruleName, false);
                }
            }
        }
    }
}
