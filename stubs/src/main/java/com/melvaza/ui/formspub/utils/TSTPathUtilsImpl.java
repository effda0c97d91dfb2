// Stand-in for the platform type com.melvaza.ui.formspub.utils.TSTPathUtilsImpl: the templating paths, worked out by the project's own TSTPathUtilsImpl.
package com.melvaza.ui.formspub.utils;

public class TSTPathUtilsImpl extends com.hp.wcm.wcmservice.utils.formspub.TSTPathUtilsImpl implements TSTPathUtils {

    @Override
    public TemplatingDataType getTDTFromPath(String path) {
        com.hp.wcm.wcmservice.utils.formspub.TemplatingDataType tdt = super.getTDTFromPath(path);
        return tdt == null ? null : new TemplatingDataType(tdt.getCategory(), tdt.getType());
    }
}
