// Stand-in for the platform type com.melvaza.livesite.model.page.Stylesheet: a skin (XSL or HTML) of a component
package com.melvaza.livesite.model.page;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Stylesheet {

    private String xsl;
    private String skinName;
    private boolean isDefault;
    private String skinRenderingEngine;

    public Stylesheet() {
    }

    public void setXSL(String xsl) {
        this.xsl = xsl;
    }

    public String getXSL() {
        return xsl;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getSkinRenderingEngine() {
        return skinRenderingEngine;
    }

    public void setSkinRenderingEngine(String skinRenderingEngine) {
        this.skinRenderingEngine = skinRenderingEngine;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Stylesheet");
        if (skinName != null) {
            e.addAttribute("Name", skinName);
        }
        e.addAttribute("Default", String.valueOf(isDefault));
        if (skinRenderingEngine != null) {
            e.addAttribute("RenderingEngine", skinRenderingEngine);
        }
        if (xsl != null) {
            e.addElement("XSL").addCDATA(xsl);
        }
        return e;
    }

    public static Stylesheet fromElement(Element e) {
        Stylesheet s = new Stylesheet();
        s.skinName = e.attributeValue("Name");
        s.isDefault = Boolean.parseBoolean(e.attributeValue("Default"));
        s.skinRenderingEngine = e.attributeValue("RenderingEngine");
        Element xsl = e.element("XSL");
        s.xsl = xsl == null ? null : xsl.getText();
        return s;
    }
}
