// Stand-in for the platform type com.melvaza.livesite.model.rendering.ComponentMapping: which component shows an asset type, from the rendering config file
package com.melvaza.livesite.model.rendering;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

public class ComponentMapping {

    private final String vpath;
    private final String sourceDatumId;
    private final Map<String, String> datum = new LinkedHashMap<String, String>();

    private ComponentMapping(Element e) {
        this.vpath = e.attributeValue("VPath");
        this.sourceDatumId = e.attributeValue("SourceDatum");
        for (Object o : e.elements("Datum")) {
            Element d = (Element) o;
            datum.put(d.attributeValue("ID"), d.getText());
        }
    }

    /** Component vpath, relative to the component area. */
    public String getVpath() {
        return vpath;
    }

    /** Id of the datum that receives the asset's path. */
    public String getSourceDatumId() {
        return sourceDatumId;
    }

    /** Further datum ids and the values they are given. */
    public Map<String, String> getDatum() {
        return datum;
    }

    /** The ComponentMapping element of rendering.xml for this asset type, or null. */
    public static ComponentMapping getComponentMapping(String assetType) {
        Element root = PageType.readConfig();
        if (root == null || assetType == null) {
            return null;
        }
        for (Object o : root.elements("ComponentMapping")) {
            Element e = (Element) o;
            if (assetType.equalsIgnoreCase(e.attributeValue("AssetType"))) {
                return new ComponentMapping(e);
            }
        }
        return null;
    }
}
