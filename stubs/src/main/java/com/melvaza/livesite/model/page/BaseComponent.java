// Stand-in for the platform type com.melvaza.livesite.model.page.BaseComponent: a component as stored in its component file
package com.melvaza.livesite.model.page;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BaseComponent {

    protected String name;
    protected String description;
    protected ComponentData data;
    protected List<Stylesheet> stylesheets = new ArrayList<Stylesheet>();
    protected String category;
    protected String vpath;

    public BaseComponent() {
    }

    public BaseComponent(String name, String description, ComponentData data, List stylesheets, String category) {
        this.name = name;
        this.description = description;
        this.data = data;
        if (stylesheets != null) {
            for (Object s : stylesheets) {
                this.stylesheets.add((Stylesheet) s);
            }
        }
        this.category = category;
    }

    /** Copies what the given component holds. */
    protected BaseComponent(BaseComponent other) {
        this.name = other.name;
        this.description = other.description;
        this.data = other.data;
        this.stylesheets = new ArrayList<Stylesheet>(other.stylesheets);
        this.category = other.category;
        this.vpath = other.vpath;
    }

    public String getName() {
        return name;
    }

    public String getVPath() {
        return vpath;
    }

    public void setVPath(String vpath) {
        this.vpath = vpath;
    }

    public ComponentData getData() {
        return data;
    }

    public List<Stylesheet> getStylesheets() {
        return stylesheets;
    }

    /** The stylesheet marked default, else the first one, else an empty one. */
    public Stylesheet getDefaultStylesheet() {
        for (Stylesheet s : stylesheets) {
            if (s.getIsDefault()) {
                return s;
            }
        }
        return stylesheets.isEmpty() ? new Stylesheet() : stylesheets.get(0);
    }

    /** Reads the component from its Component element. */
    public void parse(Element element) {
        name = element.attributeValue("Name");
        vpath = element.attributeValue("VPath");
        category = element.attributeValue("Category");
        description = element.elementText("Description");
        Element dataElement = element.element("Data");
        data = dataElement == null ? null : new ComponentData(dataElement);
        stylesheets = new ArrayList<Stylesheet>();
        Element sheets = element.element("Stylesheets");
        if (sheets != null) {
            for (Object o : sheets.elements("Stylesheet")) {
                stylesheets.add(Stylesheet.fromElement((Element) o));
            }
        }
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Component");
        if (name != null) {
            e.addAttribute("Name", name);
        }
        if (vpath != null) {
            e.addAttribute("VPath", vpath);
        }
        if (category != null) {
            e.addAttribute("Category", category);
        }
        if (description != null) {
            e.addElement("Description").setText(description);
        }
        if (data != null) {
            e.add(data.toElement());
        }
        Element sheets = e.addElement("Stylesheets");
        for (Stylesheet s : stylesheets) {
            sheets.add(s.toElement());
        }
        return e;
    }
}
