// Stand-in for the platform type com.melvaza.livesite.model.rendering.GridLayoutConfiguration: the grid settings of an embedded layout
package com.melvaza.livesite.model.rendering;

public class GridLayoutConfiguration {

    private final String cssPath;

    public GridLayoutConfiguration(String cssPath) {
        this.cssPath = cssPath;
    }

    /** The grid's style sheet, relative to a workarea. */
    public String getCssPath() {
        return cssPath;
    }
}
