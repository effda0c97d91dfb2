// Stand-in for the platform type com.melvaza.livesite.model.property.BaseProperty: one datum or group of a component's data
package com.melvaza.livesite.model.property;

import org.dom4j.Element;

public class BaseProperty {

    private final String id;
    private final String name;
    private final String label;
    private final String type;
    private final String value;

    public BaseProperty(Element element) {
        this.id = element.attributeValue("ID");
        this.name = element.attributeValue("Name");
        this.label = element.attributeValue("Label");
        this.type = "Group".equals(element.getName()) ? "Group" : element.attributeValue("Type");
        this.value = element.getTextTrim();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
