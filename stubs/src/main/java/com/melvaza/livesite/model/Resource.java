// Stand-in for the platform type com.melvaza.livesite.model.Resource: a CSS or JS file a page or site includes
package com.melvaza.livesite.model;

import com.melvaza.livesite.model.mobile.Device;
import com.melvaza.livesite.model.page.PageProperties;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Resource {

    private String path;
    private int type;
    private boolean isEnabled = true;
    private boolean isSiteResource;
    private List<Device> devices = new ArrayList<Device>();

    public Resource() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 0 for CSS, 1 for JavaScript. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean getIsSiteResource() {
        return isSiteResource;
    }

    public void setIsSiteResource(boolean isSiteResource) {
        this.isSiteResource = isSiteResource;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    /** The site's resources (flagged as site resources) followed by the page's own. */
    public static List<Resource> getCombinedResources(Site site, PageProperties properties) {
        List<Resource> combined = new ArrayList<Resource>();
        if (site != null) {
            for (Resource r : site.getResources()) {
                Resource copy = r.copy();
                copy.isSiteResource = true;
                combined.add(copy);
            }
        }
        if (properties != null) {
            for (Resource r : properties.getResources()) {
                if (!r.isSiteResource) {
                    combined.add(r);
                }
            }
        }
        return combined;
    }

    private Resource copy() {
        Resource r = new Resource();
        r.path = path;
        r.type = type;
        r.isEnabled = isEnabled;
        r.isSiteResource = isSiteResource;
        r.devices = new ArrayList<Device>(devices);
        return r;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Resource");
        if (path != null) {
            e.addAttribute("Path", path);
        }
        e.addAttribute("Type", String.valueOf(type));
        e.addAttribute("Enabled", String.valueOf(isEnabled));
        e.addAttribute("SiteResource", String.valueOf(isSiteResource));
        if (devices != null) {
            for (Device d : devices) {
                e.addElement("Device").addAttribute("Type", d.getType());
            }
        }
        return e;
    }

    public static Resource fromElement(Element e) {
        Resource r = new Resource();
        r.path = e.attributeValue("Path");
        r.type = Integer.parseInt(e.attributeValue("Type", "0"));
        r.isEnabled = Boolean.parseBoolean(e.attributeValue("Enabled", "true"));
        r.isSiteResource = Boolean.parseBoolean(e.attributeValue("SiteResource"));
        for (Object o : e.elements("Device")) {
            r.devices.add(new Device(((Element) o).attributeValue("Type")));
        }
        return r;
    }
}
