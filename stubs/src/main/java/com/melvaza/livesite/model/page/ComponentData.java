// Stand-in for the platform type com.melvaza.livesite.model.page.ComponentData: the Data XML of a component
package com.melvaza.livesite.model.page;

import com.melvaza.livesite.model.property.BaseProperty;
import com.melvaza.livesite.model.property.OptimizedGroup;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ComponentData {

    private final Element data;

    public ComponentData(String xml) {
        Element root;
        try {
            root = xml == null || xml.trim().isEmpty() ? DocumentHelper.createElement("Data")
                    : DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new IllegalArgumentException("component data is not XML", e);
        }
        root.detach();
        this.data = root;
    }

    ComponentData(Element data) {
        this.data = data.createCopy();
    }

    /** The datums and groups whose Exposed attribute is true, groups marked Optimized as OptimizedGroup. */
    public List<BaseProperty> getExposedProperties() {
        List<BaseProperty> properties = new ArrayList<BaseProperty>();
        for (Object o : data.elements()) {
            Element e = (Element) o;
            if (!"Datum".equals(e.getName()) && !"Group".equals(e.getName())) {
                continue;
            }
            if (!Boolean.parseBoolean(e.attributeValue("Exposed"))) {
                continue;
            }
            if ("Group".equals(e.getName()) && Boolean.parseBoolean(e.attributeValue("Optimized"))) {
                properties.add(new OptimizedGroup(e));
            } else {
                properties.add(new BaseProperty(e));
            }
        }
        return properties;
    }

    public Element toElement() {
        return data.createCopy();
    }
}
