// Stand-in for the platform type com.melvaza.livesite.model.page.ContainerProperties: where a component sits on its page
package com.melvaza.livesite.model.page;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ContainerProperties {

    private int zIndex;
    private String fixedLayoutAreaId;
    private int fixedLayoutAreaIndex = -1;
    private String placeholderId;

    public ContainerProperties() {
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public String getFixedLayoutAreaId() {
        return fixedLayoutAreaId;
    }

    public void setFixedLayoutAreaId(String fixedLayoutAreaId) {
        this.fixedLayoutAreaId = fixedLayoutAreaId;
    }

    public int getFixedLayoutAreaIndex() {
        return fixedLayoutAreaIndex;
    }

    public void setFixedLayoutAreaIndex(int fixedLayoutAreaIndex) {
        this.fixedLayoutAreaIndex = fixedLayoutAreaIndex;
    }

    /** Id of the placeholder that holds the component, or null. */
    public String getPlaceholderId() {
        return placeholderId;
    }

    public void setPlaceholderId(String placeholderId) {
        this.placeholderId = placeholderId;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("ContainerProperties");
        e.addAttribute("ZIndex", String.valueOf(zIndex));
        if (fixedLayoutAreaId != null) {
            e.addAttribute("FixedLayoutAreaId", fixedLayoutAreaId);
        }
        e.addAttribute("FixedLayoutAreaIndex", String.valueOf(fixedLayoutAreaIndex));
        if (placeholderId != null) {
            e.addAttribute("PlaceholderId", placeholderId);
        }
        return e;
    }

    public static ContainerProperties fromElement(Element e) {
        ContainerProperties c = new ContainerProperties();
        if (e == null) {
            return c;
        }
        c.zIndex = Integer.parseInt(e.attributeValue("ZIndex", "0"));
        c.fixedLayoutAreaId = e.attributeValue("FixedLayoutAreaId");
        c.fixedLayoutAreaIndex = Integer.parseInt(e.attributeValue("FixedLayoutAreaIndex", "-1"));
        c.placeholderId = e.attributeValue("PlaceholderId");
        return c;
    }
}
