// Stand-in for the platform type com.melvaza.livesite.model.page.Placeholder: a named slot of a template that takes components
package com.melvaza.livesite.model.page;

import java.io.Serializable;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Placeholder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private PlaceholderPermissions permissions = new PlaceholderPermissions();

    public Placeholder() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PlaceholderPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(PlaceholderPermissions permissions) {
        this.permissions = permissions;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Placeholder");
        if (id != null) {
            e.addAttribute("ID", id);
        }
        if (permissions != null) {
            e.add(permissions.toElement());
        }
        return e;
    }

    public static Placeholder fromElement(Element e) {
        Placeholder p = new Placeholder();
        p.id = e.attributeValue("ID");
        Element perms = e.element("Permissions");
        p.permissions = perms == null ? null : PlaceholderPermissions.fromElement(perms);
        return p;
    }
}
