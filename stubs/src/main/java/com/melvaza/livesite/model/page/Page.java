// Stand-in for the platform type com.melvaza.livesite.model.page.Page: a page or template and all it holds (see PageConverter for its XML form)
package com.melvaza.livesite.model.page;

import com.melvaza.livesite.model.DependentURI;
import com.melvaza.livesite.model.Resource;
import com.melvaza.livesite.model.Site;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Page {

    private String id;
    private String name;
    private String vpath;
    private String siteVPath;
    private String description = "";
    private boolean isTemplate;
    private boolean isPrivate;
    private int version;
    private PageProperties properties = new PageProperties();
    private final Map<String, PageComponent> components = new LinkedHashMap<String, PageComponent>();
    private final Map<String, PageEUForm> euForms = new LinkedHashMap<String, PageEUForm>();
    private PageModule module;
    private final List<PageTemplate> pageTemplates = new ArrayList<PageTemplate>();
    private String action;
    private String actionComponentId;

    public Page() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Vpath of the page file; set by whoever loads the page. */
    public String getVPath() {
        return vpath;
    }

    public void setVPath(String vpath) {
        this.vpath = vpath;
    }

    /** Vpath of the site folder the page belongs to: the one set, else the page vpath up to "sites/<name>". */
    public String getSiteVPath() {
        if (siteVPath != null || vpath == null) {
            return siteVPath;
        }
        String[] parts = vpath.split("/");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                b.append('/');
            }
            b.append(parts[i]);
            if ("sites".equals(parts[i]) && i + 1 < parts.length) {
                return b.append('/').append(parts[i + 1]).toString();
            }
        }
        return null;
    }

    public void setSiteVPath(String siteVPath) {
        this.siteVPath = siteVPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsTemplate() {
        return isTemplate;
    }

    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public PageProperties getProperties() {
        return properties;
    }

    public void setProperties(PageProperties properties) {
        this.properties = properties;
    }

    /** A copy of the page's components, in the order they were put. */
    public Collection<PageComponent> getComponents() {
        return new ArrayList<PageComponent>(components.values());
    }

    public PageComponent getComponent(String componentId) {
        return components.get(componentId);
    }

    /** Adds the component, or replaces the one with the same id. */
    public void putPageComponent(PageComponent component) {
        component.setPage(this);
        components.put(component.getId(), component);
    }

    public PageComponent removePageComponent(String componentId) {
        return components.remove(componentId);
    }

    /** The components in a fixed layout area, in index order. */
    public Collection<PageComponent> getComponentsInFixedArea(String areaId) {
        List<PageComponent> inArea = new ArrayList<PageComponent>();
        for (PageComponent c : components.values()) {
            String area = c.getContainerProperties().getFixedLayoutAreaId();
            if (area == null ? areaId == null : area.equals(areaId)) {
                inArea.add(c);
            }
        }
        Collections.sort(inArea, new Comparator<PageComponent>() {
            public int compare(PageComponent a, PageComponent b) {
                return Integer.compare(a.getContainerProperties().getFixedLayoutAreaIndex(),
                        b.getContainerProperties().getFixedLayoutAreaIndex());
            }
        });
        return inArea;
    }

    /** True when the components of the area use the indices 0..n-1, each once. */
    public boolean contiguousComponentIndices(String areaId) {
        int expected = 0;
        for (PageComponent c : getComponentsInFixedArea(areaId)) {
            if (c.getContainerProperties().getFixedLayoutAreaIndex() != expected++) {
                return false;
            }
        }
        return true;
    }

    public boolean hasFixedLayout() {
        String canvas = properties == null || properties.getPageLayoutConfigInfo() == null ? null
                : properties.getPageLayoutConfigInfo().getFixedLayoutCanvasPath();
        return canvas != null && !canvas.isEmpty();
    }

    /** True when two components of a fixed layout take the same place in the same area. */
    public boolean hasCollisions() {
        if (!hasFixedLayout()) {
            return false;
        }
        Set<String> places = new HashSet<String>();
        for (PageComponent c : components.values()) {
            ContainerProperties cp = c.getContainerProperties();
            if (!places.add(cp.getFixedLayoutAreaId() + "#" + cp.getFixedLayoutAreaIndex())) {
                return true;
            }
        }
        return false;
    }

    /** True when every component has an id and, on a fixed layout, each area's indices are contiguous. */
    public boolean isStateLegal() {
        Set<String> areas = new HashSet<String>();
        for (Map.Entry<String, PageComponent> e : components.entrySet()) {
            if (e.getKey() == null || !e.getKey().equals(e.getValue().getId())) {
                return false;
            }
            areas.add(e.getValue().getContainerProperties().getFixedLayoutAreaId());
        }
        if (hasFixedLayout()) {
            for (String area : areas) {
                if (!contiguousComponentIndices(area)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A copy of the end-user forms on the page, known by the id of the component that shows them. */
    public Collection<PageEUForm> getEUForms() {
        return new ArrayList<PageEUForm>(euForms.values());
    }

    public PageEUForm getEUForm(String componentId) {
        return euForms.get(componentId);
    }

    public void putEUForm(PageEUForm form) {
        euForms.put(form.getInitComponentId(), form);
    }

    public PageEUForm removeEUForm(String componentId) {
        return euForms.remove(componentId);
    }

    public PageModule getModule() {
        return module;
    }

    public void setModule(PageModule module) {
        this.module = module;
    }

    /** A copy of the page's template links (change them with add/removePageTemplate). */
    public List<PageTemplate> getPageTemplates() {
        return new ArrayList<PageTemplate>(pageTemplates);
    }

    public PageTemplate getPageTemplateById(String templateId) {
        for (PageTemplate t : pageTemplates) {
            if (t.getId() != null && t.getId().equals(templateId)) {
                return t;
            }
        }
        return null;
    }

    public void addPageTemplate(PageTemplate template) {
        pageTemplates.add(template);
    }

    public void removePageTemplate(String templateId) {
        PageTemplate t = getPageTemplateById(templateId);
        if (t != null) {
            pageTemplates.remove(t);
        }
    }

    /** Records the last edit made to the page: the action ("add", "edit", ...) and the component it was made on. */
    public void setAction(String action, String componentId) {
        this.action = action;
        this.actionComponentId = componentId;
    }

    public String getAction() {
        return action;
    }

    public String getActionComponentId() {
        return actionComponentId;
    }

    /** The files the page needs: its templates, components, forms, module and the site's and its own resources. */
    public Set<DependentURI> getDependantURIs(Site site) {
        Set<DependentURI> uris = new LinkedHashSet<DependentURI>();
        for (PageTemplate t : pageTemplates) {
            add(uris, t.getVPath());
        }
        for (PageComponent c : components.values()) {
            add(uris, c.getVPath());
        }
        for (PageEUForm f : euForms.values()) {
            add(uris, f.getBaseEUFormVpath());
        }
        if (module != null) {
            add(uris, module.getBaseModuleVpath());
        }
        for (Resource r : Resource.getCombinedResources(site, properties)) {
            add(uris, r.getPath());
        }
        return uris;
    }

    private static void add(Set<DependentURI> uris, String uri) {
        if (uri != null && !uri.isEmpty()) {
            uris.add(new DependentURI(uri));
        }
    }

    /** The page as a Page element (the root of a page or template file). */
    public Element toElement() {
        Element e = DocumentHelper.createElement("Page");
        if (id != null) {
            e.addAttribute("ID", id);
        }
        if (name != null) {
            e.addAttribute("Name", name);
        }
        e.addAttribute("Version", String.valueOf(version));
        e.addAttribute("Template", String.valueOf(isTemplate));
        e.addAttribute("Private", String.valueOf(isPrivate));
        e.addElement("Description").setText(description == null ? "" : description);
        e.add(properties.toElement());
        Element templates = e.addElement("PageTemplates");
        for (PageTemplate t : pageTemplates) {
            templates.add(t.toElement());
        }
        Element comps = e.addElement("Components");
        for (PageComponent c : components.values()) {
            comps.add(c.toElement());
        }
        Element forms = e.addElement("EUForms");
        for (PageEUForm f : euForms.values()) {
            forms.add(f.toElement());
        }
        if (module != null) {
            e.add(module.toElement());
        }
        return e;
    }

    /** The page a Page element holds; its vpath is left for the caller to set. */
    public static Page fromElement(Element e) {
        Page p = new Page();
        p.id = e.attributeValue("ID");
        p.name = e.attributeValue("Name");
        p.version = Integer.parseInt(e.attributeValue("Version", "0"));
        p.isTemplate = Boolean.parseBoolean(e.attributeValue("Template"));
        p.isPrivate = Boolean.parseBoolean(e.attributeValue("Private"));
        p.description = e.elementText("Description");
        p.properties = PageProperties.fromElement(e.element("Properties"));
        Element templates = e.element("PageTemplates");
        if (templates != null) {
            for (Object o : templates.elements("PageTemplate")) {
                p.pageTemplates.add(PageTemplate.fromElement((Element) o));
            }
        }
        Element comps = e.element("Components");
        if (comps != null) {
            for (Object o : comps.elements("Component")) {
                p.putPageComponent(PageComponent.fromElement((Element) o));
            }
        }
        Element forms = e.element("EUForms");
        if (forms != null) {
            for (Object o : forms.elements("EUForm")) {
                p.putEUForm(PageEUForm.fromElement((Element) o));
            }
        }
        Element module = e.element("Module");
        if (module != null) {
            p.module = PageModule.fromElement(module);
        }
        return p;
    }
}
