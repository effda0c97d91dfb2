// Stand-in for the platform type com.melvaza.ui.formspub.utils.TSTPathUtils: the paths of templating data in a workarea, as the project's own TSTPathUtils.
package com.melvaza.ui.formspub.utils;

public interface TSTPathUtils extends com.hp.wcm.wcmservice.utils.formspub.TSTPathUtils {

    @Override
    TemplatingDataType getTDTFromPath(String path);
}
