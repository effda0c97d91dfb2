// Stand-in for the platform type com.melvaza.livesite.model.rendering.PageType: a page type and its layouts, read from the rendering config file
package com.melvaza.livesite.model.rendering;

import com.melvaza.livesite.iw.servlet.LiveSiteContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PageType {

    /**
     * Name of the rendering config file in the site runtime's config folder (LiveSiteContext.getConfigDir()):
     * &lt;Rendering&gt;
     *   &lt;PageType ID="..." Name="..."&gt;
     *     &lt;Layout ID="embedded-..." Name="..." FrameworkName="..." EmbeddedGrid="true" GridCss="path/grid.css"&gt;
     *       &lt;FrameworkPath&gt;path/framework.css&lt;/FrameworkPath&gt;
     *     &lt;/Layout&gt;
     *   &lt;/PageType&gt;
     *   &lt;ComponentMapping AssetType="..." VPath="..." SourceDatum="..."&gt;&lt;Datum ID="..."&gt;value&lt;/Datum&gt;&lt;/ComponentMapping&gt;
     * &lt;/Rendering&gt;
     */
    static final String CONFIG_FILE = "rendering.xml";

    private final String id;
    private final String name;
    private final List<Layout> layouts = new ArrayList<Layout>();

    private PageType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Layout> getLayouts() {
        return layouts;
    }

    /** True when one of the layouts has this id or an id that starts with it (for example "embedded"). */
    public boolean containsLayout(String layoutId) {
        for (Layout layout : layouts) {
            if (layout.getId() != null && layout.getId().startsWith(layoutId)) {
                return true;
            }
        }
        return false;
    }

    public Layout getLayout(String layoutId) {
        for (Layout layout : layouts) {
            if (layout.getId() != null && layout.getId().equals(layoutId)) {
                return layout;
            }
        }
        return null;
    }

    /**
     * The default page type (id {@link PageLayoutConfigInfo#DEFAULT_ID}) and the PageType elements of
     * rendering.xml in the site runtime's config folder, read on each call.
     */
    public static List<PageType> getPageTypes() {
        List<PageType> types = new ArrayList<PageType>();
        PageType defaults = new PageType(PageLayoutConfigInfo.DEFAULT_ID, PageLayoutConfigInfo.DEFAULT_ID);
        defaults.layouts.add(new Layout(PageLayoutConfigInfo.DEFAULT_ID));
        types.add(defaults);
        Element root = readConfig();
        if (root != null) {
            for (Object o : root.elements("PageType")) {
                Element e = (Element) o;
                PageType type = new PageType(e.attributeValue("ID"), e.attributeValue("Name", e.attributeValue("ID")));
                for (Object l : e.elements("Layout")) {
                    type.layouts.add(new Layout((Element) l));
                }
                types.add(type);
            }
        }
        return Collections.unmodifiableList(types);
    }

    /** Root element of the rendering config file, or null when there is none. */
    static Element readConfig() {
        File file = new File(LiveSiteContext.getConfigDir(), CONFIG_FILE);
        if (!file.isFile()) {
            return null;
        }
        try {
            Document doc = new SAXReader().read(file);
            return doc.getRootElement();
        } catch (DocumentException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
