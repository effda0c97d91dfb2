// Stand-in for the platform type com.melvaza.livesite.model.page.PlaceholderPermissions: what a placeholder allows
package com.melvaza.livesite.model.page;

import java.io.Serializable;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PlaceholderPermissions implements Serializable {

    private static final long serialVersionUID = 1L;

    private PlaceholderAction action = PlaceholderAction.ADD_MULTI;
    private Integer maxComponents;

    public PlaceholderPermissions() {
    }

    public PlaceholderAction getAction() {
        return action;
    }

    public void setAction(PlaceholderAction action) {
        this.action = action;
    }

    public Integer getMaxComponents() {
        return maxComponents;
    }

    public void setMaxComponents(Integer maxComponents) {
        this.maxComponents = maxComponents;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Permissions");
        if (action != null) {
            e.addAttribute("Action", action.name());
        }
        if (maxComponents != null) {
            e.addAttribute("MaxComponents", maxComponents.toString());
        }
        return e;
    }

    public static PlaceholderPermissions fromElement(Element e) {
        PlaceholderPermissions p = new PlaceholderPermissions();
        String action = e.attributeValue("Action");
        p.action = action == null ? null : PlaceholderAction.valueOf(action);
        String max = e.attributeValue("MaxComponents");
        p.maxComponents = max == null ? null : Integer.valueOf(max);
        return p;
    }
}
