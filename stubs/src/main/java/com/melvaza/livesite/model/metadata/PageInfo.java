// Stand-in for the platform type com.melvaza.livesite.model.metadata.PageInfo: what of a page is out of date (components, forms, templates)
package com.melvaza.livesite.model.metadata;

import java.util.ArrayList;
import java.util.List;

public class PageInfo {

    private final String vpath;
    private final List<PageComponentInfo> componentsForUpdate = new ArrayList<PageComponentInfo>();
    private final List<PageComponentInfo> componentsForPrerender = new ArrayList<PageComponentInfo>();
    private final List<PageEUFormInfo> euFormsForUpdate = new ArrayList<PageEUFormInfo>();
    private final List<PageTemplateInfo> templatesForUpdate = new ArrayList<PageTemplateInfo>();

    public PageInfo(String vpath) {
        this.vpath = vpath;
    }

    public String getVPath() {
        return vpath;
    }

    /** Components (and form components) whose base changed; add to it to record one. */
    public List<PageComponentInfo> getComponentsForUpdate() {
        return componentsForUpdate;
    }

    public List<PageComponentInfo> getComponentsForPrerender() {
        return componentsForPrerender;
    }

    public List<PageEUFormInfo> getEUFormsForUpdate() {
        return euFormsForUpdate;
    }

    public List<PageTemplateInfo> getTemplatesForUpdate() {
        return templatesForUpdate;
    }

    public boolean isNeedingComponentUpdate() {
        return !componentsForUpdate.isEmpty() || !euFormsForUpdate.isEmpty();
    }

    public boolean isNeedingComponentPrerender() {
        return !componentsForPrerender.isEmpty();
    }

    public boolean isNeedingTemplateUpdate() {
        return !templatesForUpdate.isEmpty();
    }
}
