// Stand-in for the platform type com.melvaza.livesite.iw.servlet.preview.seed.SeedDal: makes preview ("seed") URLs; nothing is rendered here
package com.melvaza.livesite.iw.servlet.preview.seed;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.iw.servlet.preview.PreviewModes;
import com.melvaza.livesite.model.Site;

public class SeedDal {

    /** Path the preview URLs start with. */
    static final String PREVIEW_PATH = "iw-preview";

    private static final SeedDal INSTANCE = new SeedDal();

    public static SeedDal getInstance() {
        return INSTANCE;
    }

    /**
     * The relative URL that previews the file in the mode: iw-preview/&lt;mode&gt;/&lt;vpath without
     * server&gt;.seed. The site and the secure flag do not change it.
     */
    public String seed(LiveSiteContext context, Site site, String vpath, PreviewModes mode, boolean secure) {
        return PREVIEW_PATH + "/" + mode.name().toLowerCase() + new CSVPath(vpath).getPathNoServer().toString() + ".seed";
    }
}
