// Stand-in for the platform type com.melvaza.livesite.business.BusinessGridLayout: the grid layout of a page (rows, columns, components and placeholders as HTML), read and edited.
package com.melvaza.livesite.business;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import com.melvaza.livesite.common.util.UniqueIDGenerator;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.layout.exception.NoSuchElementException;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;

/**
 * The layout is kept in the page's embedded grid layout as HTML: rows
 * ({@code div.row}, {@code data-full-width}) hold columns ({@code div.column},
 * {@code data-width} out of 12), which hold components ({@code div.component}),
 * placeholders ({@code div.placeholder}) and nested rows; each element's id is the
 * id of the row, column or placeholder, or "iw_comp" and the id of the component.
 */
public class BusinessGridLayout extends BaseBusiness {

    static final String ROW = "row";
    static final String COLUMN = "column";
    static final String COMPONENT = "component";
    static final String PLACEHOLDER = "placeholder";
    static final int FULL = 12;
    /** What a component's element id has before the component's id. */
    static final String COMPONENT_ID_PREFIX = "iw_comp";

    public BusinessGridLayout(LiveSiteContext context) {
        super(context);
    }

    /** The grid column that stands for each area of a fixed layout, by area id. */
    public Map<String, String> getSitePubIdToGridColIdMap(Element gridLayout) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Element column : gridLayout.select("div." + COLUMN + "[data-sitepub-id]")) {
            map.put(column.attr("data-sitepub-id"), column.id());
        }
        return map;
    }

    // ---- helpers for the page business object

    /** The page's layout, as the children of a body element. */
    static Element read(Page page) {
        PageLayoutConfigInfo info = page.getProperties().getPageLayoutConfigInfo();
        String html = info == null ? null : info.getEmbeddedGridLayout();
        return Jsoup.parseBodyFragment(html == null ? "" : html).body();
    }

    static void write(Page page, Element body) {
        PageLayoutConfigInfo info = page.getProperties().getPageLayoutConfigInfo();
        if (info == null) {
            info = new PageLayoutConfigInfo();
            page.getProperties().setPageLayoutConfigInfo(info);
        }
        info.setEmbeddedGridLayout(body.html());
    }

    static Element find(Element body, String id) {
        Element e = byId(body, id);
        if (e == null || e == body) {
            throw new NoSuchElementException("no layout element " + id);
        }
        return e;
    }

    /** The element of a row, column or placeholder id, or of a component id; null when there is none. */
    static Element byId(Element root, String id) {
        if (id == null) {
            return null;
        }
        Element e = root.getElementById(id);
        return e != null ? e : root.getElementById(COMPONENT_ID_PREFIX + id);
    }

    static Element row(boolean fullWidth) {
        Element row = new Element("div").addClass(ROW).attr("id", UniqueIDGenerator.newStringID10());
        row.attr("data-full-width", String.valueOf(fullWidth));
        return row;
    }

    static Element column(int width) {
        return new Element("div").addClass(COLUMN).attr("id", UniqueIDGenerator.newStringID10())
                .attr("data-width", String.valueOf(width));
    }

    static Element item(String kind, String id) {
        return new Element("div").addClass(kind).attr("id", COMPONENT.equals(kind) ? COMPONENT_ID_PREFIX + id : id);
    }

    /** A new top-level row at the index, with one full column holding the element. */
    static Element addRow(Element body, Element content, int index, boolean fullWidth) {
        Element row = row(fullWidth);
        row.appendChild(column(FULL).appendChild(content));
        insert(body, row, index);
        return row;
    }

    /** Puts the child into the parent before the child element at the index (at the end when out of range). */
    static void insert(Element parent, Element child, int index) {
        if (index >= 0 && index < parent.childrenSize()) {
            parent.child(index).before(child);
        } else {
            parent.appendChild(child);
        }
    }

    /** The column to put an element in: the element itself, or the first column of a row (made when missing). */
    static Element container(Element target) {
        if (target.hasClass(ROW)) {
            Element first = target.children().isEmpty() ? null : target.child(0);
            if (first == null || !first.hasClass(COLUMN)) {
                first = column(FULL);
                target.prependChild(first);
            }
            return first;
        }
        return target;
    }

    /** Gives the columns of a row equal widths. */
    static void balance(Element row) {
        int count = 0;
        for (Element c : row.children()) {
            if (c.hasClass(COLUMN)) {
                count++;
            }
        }
        for (Element c : row.children()) {
            if (c.hasClass(COLUMN)) {
                c.attr("data-width", String.valueOf(Math.max(1, FULL / Math.max(1, count))));
            }
        }
    }

    /** Takes the element out, and the columns and rows that it leaves empty; gives the id of what held it. */
    static String remove(Element e) {
        Element parent = e.parent();
        e.remove();
        while (parent != null && parent.children().isEmpty() && (parent.hasClass(COLUMN) || parent.hasClass(ROW))) {
            Element up = parent.parent();
            parent.remove();
            parent = up;
        }
        return parent == null ? "" : parent.id();
    }
}
