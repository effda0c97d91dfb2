// Stand-in for the platform type com.melvaza.livesite.model.page.ModuleState: a named state of a module and its URI
package com.melvaza.livesite.model.page;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ModuleState {

    private final String name;
    private final String uri;

    public ModuleState(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    Element toElement() {
        Element e = DocumentHelper.createElement("State");
        e.addAttribute("Name", name);
        if (uri != null) {
            e.addAttribute("URI", uri);
        }
        return e;
    }

    static ModuleState fromElement(Element e) {
        return new ModuleState(e.attributeValue("Name"), e.attributeValue("URI"));
    }
}
