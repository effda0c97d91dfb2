// Stand-in for the platform type com.melvaza.livesite.business.BusinessComponentUpdater: finds what of a page is behind its component, form, module and template definitions, and brings it up to date.
package com.melvaza.livesite.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Element;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.update.BaseComponentCache;
import com.melvaza.livesite.business.update.PageUpdate;
import com.melvaza.livesite.business.update.TemplateCache;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.common.util.UniqueIDGenerator;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.metadata.PageComponentInfo;
import com.melvaza.livesite.model.metadata.PageEUFormInfo;
import com.melvaza.livesite.model.metadata.PageInfo;
import com.melvaza.livesite.model.metadata.PageTemplateInfo;
import com.melvaza.livesite.model.metadata.SiteInfo;
import com.melvaza.livesite.model.page.BaseComponent;
import com.melvaza.livesite.model.page.BaseEUForm;
import com.melvaza.livesite.model.page.BaseModule;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.PageEUForm;
import com.melvaza.livesite.model.page.PageModule;
import com.melvaza.livesite.model.page.PageTemplate;
import com.melvaza.livesite.model.page.Stylesheet;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.util.VPathHelper;

public class BusinessComponentUpdater extends BaseBusiness {

    public BusinessComponentUpdater(LiveSiteContext context) {
        super(context);
    }

    // ---- finding what is out of date

    /**
     * A component is out of date when its definition's stylesheets or datums differ from its own; a
     * form when its definition has another version or is gone; a template when its components are
     * not the ones the page holds from it, or it is gone (then it counts as moved or renamed).
     */
    public PageInfo getOutofDateInfo(Page page) {
        PageInfo info = new PageInfo(page.getVPath());
        addComponentInfo(page, info);
        addTemplateInfo(page, info);
        return info;
    }

    public SiteInfo getComponentUpdateInfo(String[] vpaths) {
        SiteInfo site = new SiteInfo();
        for (String vpath : vpaths) {
            Page page = readPage(client(), vpath);
            if (page != null) {
                PageInfo info = new PageInfo(vpath);
                addComponentInfo(page, info);
                site.getPageInfos().add(info);
            }
        }
        return site;
    }

    public SiteInfo getComponentAndTemplateUpdateInfo(String[] vpaths, boolean pushUpdates) {
        SiteInfo site = new SiteInfo();
        for (String vpath : vpaths) {
            Page page = readPage(client(), vpath);
            if (page != null) {
                site.getPageInfos().add(getOutofDateInfo(page));
            }
        }
        return site;
    }

    /** One update for each page that has something out of date. */
    public List<PageUpdate> buildPageUpdates(SiteInfo site) {
        List<PageUpdate> updates = new ArrayList<PageUpdate>();
        for (PageInfo info : site.getPageInfos()) {
            if (info.isNeedingComponentUpdate() || info.isNeedingTemplateUpdate()) {
                updates.add(new PageUpdate(info));
            }
        }
        return updates;
    }

    private void addComponentInfo(Page page, PageInfo info) {
        for (PageComponent component : page.getComponents()) {
            if (component.getVPath() == null || component.isTemplateComponent()) {
                continue;
            }
            BaseComponent base = BusinessComponent.readComponent(client(), resolve(component.getVPath(), page.getVPath()));
            if (base != null && differs(component, base)) {
                info.getComponentsForUpdate().add(new PageComponentInfo(component.getId(), false, null));
            }
        }
        for (PageEUForm form : page.getEUForms()) {
            CSFile file = file(client(), resolve(form.getBaseEUFormVpath(), page.getVPath()));
            try {
                if (file == null || form.needsUpdate(new BaseEUForm(form.getBaseEUFormVpath(), (int) file.getRevisionNumber()))) {
                    info.getEUFormsForUpdate().add(new PageEUFormInfo(form.getInitComponentId()));
                }
            } catch (CSException e) {
                info.getEUFormsForUpdate().add(new PageEUFormInfo(form.getInitComponentId()));
            }
        }
    }

    private void addTemplateInfo(Page page, PageInfo info) {
        for (PageTemplate link : page.getPageTemplates()) {
            Page template = readPage(client(), resolve(link.getVPath(), page.getVPath()));
            if (template == null) {
                info.getTemplatesForUpdate().add(new PageTemplateInfo(link.getId(), true));
            } else if (!templateComponentIds(page, link.getId()).equals(ids(template))) {
                info.getTemplatesForUpdate().add(new PageTemplateInfo(link.getId(), false));
            }
        }
    }

    private static Set<String> templateComponentIds(Page page, String templateId) {
        Set<String> ids = new TreeSet<String>();
        for (PageComponent c : page.getComponents()) {
            if (templateId != null && templateId.equals(c.getPageID())) {
                ids.add(c.getTemplateComponentID());
            }
        }
        return ids;
    }

    private static Set<String> ids(Page template) {
        Set<String> ids = new TreeSet<String>();
        for (PageComponent c : template.getComponents()) {
            ids.add(c.getId());
        }
        return ids;
    }

    private static boolean differs(PageComponent component, BaseComponent base) {
        Element mine = component.toElement();
        Element theirs = base.toElement();
        return !xml(mine.element("Stylesheets")).equals(xml(theirs.element("Stylesheets")))
                || !datumIds(mine.element("Data")).equals(datumIds(theirs.element("Data")));
    }

    private static String xml(Element e) {
        return e == null ? "" : e.asXML();
    }

    private static Set<String> datumIds(Element data) {
        Set<String> ids = new TreeSet<String>();
        if (data != null) {
            collectDatumIds(data, ids);
        }
        return ids;
    }

    private static void collectDatumIds(Element e, Set<String> ids) {
        for (Element child : e.elements()) {
            if ("Datum".equals(child.getName()) && child.attributeValue("ID") != null) {
                ids.add(child.attributeValue("ID"));
            }
            collectDatumIds(child, ids);
        }
    }

    // ---- bringing pages up to date

    /** Makes the update to the page and saves it; with overwrite, the page's own data gives way to the definitions'. */
    public void updatePage(PageUpdate update, Site site, boolean overwrite, BaseComponentCache components,
            TemplateCache templates) throws BusinessException {
        Page page = readPage(client(), update.getVPath());
        if (page == null) {
            throw new BusinessException(-1, "no page at " + update.getVPath());
        }
        PageInfo info = update.getPageInfo();
        for (PageComponentInfo c : info.getComponentsForUpdate()) {
            PageComponent current = page.getComponent(c.getID());
            if (current != null) {
                BaseComponent base = components.get(resolve(current.getVPath(), page.getVPath()));
                if (base != null) {
                    page.putPageComponent(refresh(current, base, overwrite));
                }
            }
        }
        for (PageEUFormInfo f : info.getEUFormsForUpdate()) {
            refreshForm(page, f.getID());
        }
        for (PageTemplateInfo t : info.getTemplatesForUpdate()) {
            PageTemplate link = page.getPageTemplateById(t.getID());
            Page template = link == null ? null : templates.get(resolve(link.getVPath(), page.getVPath()));
            if (template != null) {
                refreshTemplate(page, link, template, overwrite);
            }
        }
        mLiveSiteContext.getBusinessPage().updatePage(page, site, false);
    }

    public void updatePageComponent(String pageVPath, String componentId, boolean overwrite) throws BusinessException {
        updatePageComponents(pageVPath, new String[] { componentId }, overwrite, true);
    }

    /** Brings the named components of the page up to their definitions; saves the page when asked. */
    public void updatePageComponents(String pageVPath, String[] componentIds, boolean overwrite, boolean save)
            throws BusinessException {
        Page page = pageAt(pageVPath);
        for (String id : componentIds) {
            PageComponent current = page.getComponent(id);
            if (current == null || current.getVPath() == null) {
                continue;
            }
            BaseComponent base = BusinessComponent.readComponent(client(), resolve(current.getVPath(), pageVPath));
            if (base != null) {
                page.putPageComponent(refresh(current, base, overwrite));
            }
        }
        if (save) {
            mLiveSiteContext.getBusinessPage().updatePage(page, readSite(client(), pageVPath), false);
        }
    }

    /** Brings the page's components from the named templates up to those templates; saves the page when asked. */
    public void updatePageTemplates(String pageVPath, String[] templateIds, boolean overwrite, boolean save)
            throws BusinessException {
        Page page = pageAt(pageVPath);
        for (String id : templateIds) {
            PageTemplate link = page.getPageTemplateById(id);
            Page template = link == null ? null : readPage(client(), resolve(link.getVPath(), pageVPath));
            if (template != null) {
                refreshTemplate(page, link, template, overwrite);
            }
        }
        if (save) {
            mLiveSiteContext.getBusinessPage().updatePage(page, readSite(client(), pageVPath), false);
        }
    }

    /** Places the module's current definition on the page (keeping its states unless overwritten) and saves it. */
    public void updatePageModule(Page page, Boolean overwrite) throws BusinessException, CSException {
        PageModule current = page.getModule();
        if (current == null) {
            return;
        }
        BaseModule base = mLiveSiteContext.getBusinessComponent().getBaseModule(
                resolve(current.getBaseModuleVpath(), page.getVPath()), -1);
        if (base == null) {
            throw new BusinessException(-1, "no module at " + current.getBaseModuleVpath());
        }
        PageModule fresh = new PageModule(base, current.getInitComponentId());
        if (!Boolean.TRUE.equals(overwrite)) {
            fresh.getStates().clear();
            fresh.getStates().addAll(current.getStates());
        }
        page.setModule(fresh);
        mLiveSiteContext.getBusinessPage().updatePage(page, readSite(client(), page.getVPath()), false);
    }

    /** Takes the form's current version from its definition at the vpath given, and saves the page. */
    public void updatePageEUForm(Page page, String formId, boolean overwrite, String baseEUFormVPath, String projectId)
            throws BusinessException, CSException {
        PageEUForm current = page.getEUForm(formId);
        if (current == null) {
            return;
        }
        CSFile file = client().getFile(new CSVPath(baseEUFormVPath));
        if (file == null) {
            throw new BusinessException(-1, "no form at " + baseEUFormVPath);
        }
        page.putEUForm(new PageEUForm(new BaseEUForm(current.getBaseEUFormVpath(), (int) file.getRevisionNumber()),
                current.getInitComponentId(), current.getScope()));
        mLiveSiteContext.getBusinessPage().updatePage(page, readSite(client(), page.getVPath()), false);
    }

    /** Gives the page the layout and placeholders of the template (the page is not saved). */
    public void updateTemplateProperties(Page page, String templateVPath) {
        Page template = readPage(client(), resolve(templateVPath, page.getVPath()));
        if (template == null) {
            throw new IllegalArgumentException("no template at " + templateVPath);
        }
        PageLayoutConfigInfo layout = template.getProperties().getPageLayoutConfigInfo();
        if (layout != null) {
            page.getProperties().setPageLayoutConfigInfo(PageLayoutConfigInfo.fromElement(layout.toElement()));
        }
        page.getProperties().getPlaceholders().putAll(template.getProperties().getPlaceholders());
    }

    /** Marks the form as needing attention: the message key is recorded on it in place of its content. */
    public void replaceFormContentWithErrorTag(PageEUForm form, String messageKey) {
        form.setErrorTag(messageKey);
    }

    // ----

    private Page pageAt(String vpath) {
        Page page = readPage(client(), vpath);
        if (page == null) {
            throw new BusinessException(-1, "no page at " + vpath);
        }
        return page;
    }

    private void refreshForm(Page page, String formId) {
        PageEUForm current = page.getEUForm(formId);
        if (current == null) {
            return;
        }
        CSFile file = file(client(), resolve(current.getBaseEUFormVpath(), page.getVPath()));
        if (file != null) {
            try {
                page.putEUForm(new PageEUForm(new BaseEUForm(current.getBaseEUFormVpath(), (int) file.getRevisionNumber()),
                        current.getInitComponentId(), current.getScope()));
            } catch (CSException e) {
                throw new BusinessException(-1, "cannot read form " + current.getBaseEUFormVpath(), e);
            }
        }
    }

    /** The component with its definition's stylesheets, description and data (keeping the page's values unless overwritten), all else kept. */
    static PageComponent refresh(PageComponent current, BaseComponent base, boolean overwrite) {
        Element mine = current.toElement();
        Element theirs = base.toElement();
        replace(mine, theirs, "Stylesheets");
        replace(mine, theirs, "Description");
        Element kept = mine.element("Data");
        replace(mine, theirs, "Data");
        if (!overwrite && kept != null && mine.element("Data") != null) {
            keepValues(mine.element("Data"), kept);
        }
        for (String attribute : new String[] { "Name", "Category" }) {
            if (theirs.attributeValue(attribute) != null) {
                mine.addAttribute(attribute, theirs.attributeValue(attribute));
            }
        }
        PageComponent fresh = PageComponent.fromElement(mine);
        boolean skinKept = false;
        for (Stylesheet sheet : fresh.getStylesheets()) {
            skinKept |= sheet.getSkinName() != null && sheet.getSkinName().equals(fresh.getSelectedSkin());
        }
        if (!skinKept) {
            fresh.setSelectedSkin(fresh.getDefaultStylesheet().getSkinName());
        }
        return fresh;
    }

    /** Gives each datum of the definition's data the value the page had for the datum of the same ID. */
    private static void keepValues(Element data, Element kept) {
        Map<String, Element> values = new HashMap<String, Element>();
        collectDatums(kept, values);
        Map<String, Element> datums = new HashMap<String, Element>();
        collectDatums(data, datums);
        for (Map.Entry<String, Element> datum : datums.entrySet()) {
            Element value = values.get(datum.getKey());
            if (value != null) {
                Element target = datum.getValue();
                target.clearContent();
                for (Object node : value.content()) {
                    target.add((org.dom4j.Node) ((org.dom4j.Node) node).clone());
                }
            }
        }
    }

    private static void collectDatums(Element e, Map<String, Element> datums) {
        for (Element child : e.elements()) {
            if ("Datum".equals(child.getName()) && child.attributeValue("ID") != null) {
                datums.put(child.attributeValue("ID"), child);
            }
            collectDatums(child, datums);
        }
    }

    private static void replace(Element target, Element source, String name) {
        Element old = target.element(name);
        if (old != null) {
            target.remove(old);
        }
        Element fresh = source.element(name);
        if (fresh != null) {
            target.add(fresh.createCopy());
        }
    }

    /** Replaces the page's components from the template with the template's current ones. */
    private static void refreshTemplate(Page page, PageTemplate link, Page template, boolean overwrite) {
        Map<String, PageComponent> before = new HashMap<String, PageComponent>();
        for (PageComponent c : new ArrayList<PageComponent>(page.getComponents())) {
            if (link.getId() != null && link.getId().equals(c.getPageID())) {
                before.put(c.getTemplateComponentID(), c);
                page.removePageComponent(c.getId());
            }
        }
        for (PageComponent t : template.getComponents()) {
            PageComponent copy = BusinessPage.copy(t);
            PageComponent old = before.get(t.getId());
            copy.setId(old != null ? old.getId() : UniqueIDGenerator.newStringID10());
            copy.setPageID(template.getId() != null ? template.getId() : link.getId());
            copy.setTemplateComponentID(t.getId());
            if (old != null && !overwrite) {
                if (!t.getIsDataLocked() && old.getData() != null) {
                    copy.setData(old.getData());
                }
                if (!t.getIsContainerPropertiesLocked()) {
                    copy.setContainerProperties(old.getContainerProperties());
                }
            }
            page.putPageComponent(copy);
        }
        page.removePageTemplate(link.getId());
        page.addPageTemplate(new PageTemplate(template.getId() != null ? template.getId() : link.getId(), link.getVPath(),
                template.getName()));
        page.getProperties().getPlaceholders().putAll(template.getProperties().getPlaceholders());
    }

    /**
     * A path of a page's part as a vpath: as given when whole, else in the page's area, else in its branch's
     * staging, else in the component branch's staging, else in the global project's staging (global modules and
     * forms).
     */
    String resolve(String path, String pageVPath) {
        if (path == null || path.startsWith("//") || path.startsWith("/default/") || pageVPath == null) {
            return path;
        }
        String relative = path.startsWith("/") ? path.substring(1) : path;
        CSVPath page = new CSVPath(pageVPath);
        CSVPath area = page.getArea();
        if (area == null) {
            return path;
        }
        String inArea = area.concat(relative).toString();
        if (file(client(), inArea) != null) {
            return inArea;
        }
        CSVPath branch = page.getBranch();
        if (branch != null) {
            String staged = branch.concat(CSVPath.STAGING).concat(relative).toString();
            if (file(client(), staged) != null) {
                return staged;
            }
        }
        String component = VPathHelper.getInstance().getComponentBranch().concat(CSVPath.STAGING).concat(relative).toString();
        if (file(client(), component) != null) {
            return component;
        }
        String global = VPathHelper.getInstance().getGlobalStaging().concat(relative).toString();
        if (file(client(), global) != null) {
            return global;
        }
        return inArea;
    }
}
