// Stand-in for the platform type com.melvaza.livesite.model.rendering.Layout: a page layout of a page type, from the rendering config
package com.melvaza.livesite.model.rendering;

import java.util.LinkedHashSet;
import java.util.Set;

import org.dom4j.Element;

public class Layout {

    private final String id;
    private final String name;
    private final String frameworkName;
    private final Set<String> frameworkPath = new LinkedHashSet<String>();
    private final boolean embeddedGridLayout;
    private final GridLayoutConfiguration gridLayoutConfiguration;

    /** A layout the rendering config does not describe: only its id is known. */
    Layout(String id) {
        this.id = id;
        this.name = id;
        this.frameworkName = null;
        this.embeddedGridLayout = id != null && id.startsWith("embedded");
        this.gridLayoutConfiguration = embeddedGridLayout ? new GridLayoutConfiguration("") : null;
    }

    /** A Layout element of the rendering config. */
    Layout(Element e) {
        this.id = e.attributeValue("ID");
        this.name = e.attributeValue("Name", id);
        this.frameworkName = e.attributeValue("FrameworkName");
        for (Object o : e.elements("FrameworkPath")) {
            frameworkPath.add(((Element) o).getTextTrim());
        }
        String grid = e.attributeValue("EmbeddedGrid");
        this.embeddedGridLayout = grid != null ? Boolean.parseBoolean(grid) : id != null && id.startsWith("embedded");
        this.gridLayoutConfiguration = embeddedGridLayout ? new GridLayoutConfiguration(e.attributeValue("GridCss", "")) : null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFrameworkName() {
        return frameworkName;
    }

    public Set<String> getFrameworkPath() {
        return frameworkPath;
    }

    public boolean isEmbeddedGridLayout() {
        return embeddedGridLayout;
    }

    public GridLayoutConfiguration getGridLayoutConfiguration() {
        return gridLayoutConfiguration;
    }

    /** The configured layout with this id, or a plain layout carrying only the id. */
    public static Layout getLayout(String id) {
        for (PageType pageType : PageType.getPageTypes()) {
            Layout layout = pageType.getLayout(id);
            if (layout != null) {
                return layout;
            }
        }
        return new Layout(id);
    }

    /** All configured layouts of all page types. */
    public static Set<Layout> getLayouts() {
        Set<Layout> layouts = new LinkedHashSet<Layout>();
        for (PageType pageType : PageType.getPageTypes()) {
            layouts.addAll(pageType.getLayouts());
        }
        return layouts;
    }
}
