// Stand-in for the platform type com.melvaza.livesite.business.BusinessPage: creates, reads, edits and saves pages and templates as XML files in the content store.
package com.melvaza.livesite.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.jsoup.nodes.Element;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.common.util.UniqueIDGenerator;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.layout.exception.NoSuchElementException;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.embeddedlayout.AddComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.AddComponentToPlaceHolderOperation;
import com.melvaza.livesite.model.embeddedlayout.DeleteComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.MoveComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.UpdateLayoutOperation;
import com.melvaza.livesite.model.page.BaseComponent;
import com.melvaza.livesite.model.page.BaseEUForm;
import com.melvaza.livesite.model.page.BaseModule;
import com.melvaza.livesite.model.page.ComponentData;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.PageConverter;
import com.melvaza.livesite.model.page.PageEUForm;
import com.melvaza.livesite.model.page.PageModule;
import com.melvaza.livesite.model.page.PageProperties;
import com.melvaza.livesite.model.page.PageTemplate;
import com.melvaza.livesite.model.page.Placeholder;
import com.melvaza.livesite.model.page.PlaceholderAction;
import com.melvaza.livesite.model.page.Stylesheet;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.model.util.TempPage;

public class BusinessPage extends BaseBusiness {

    static final String PAGE_EXT = ".page";
    static final String TEMPLATE_EXT = ".template";
    /** The association type that links a template to the pages made from it. */
    static final String TEMPLATE_LINK = "Sitepub.Nondeployable";

    public BusinessPage(LiveSiteContext context) {
        super(context);
    }

    // ---- reading

    /** The page as being edited in this session, else as stored. */
    public Page getPage(String vpath) {
        try {
            TempPage temp = WorkingDirectory.getInstance().readTempPage(client(), new CSVPath(vpath), vpath);
            if (temp == null) {
                throw new IllegalArgumentException("no page at " + vpath);
            }
            return temp.getPage(vpath);
        } catch (CSException e) {
            throw new IllegalStateException("cannot read page " + vpath, e);
        }
    }

    /** The page as stored when asked, else as being edited in this session. */
    public Page getPage(String vpath, boolean stored) {
        if (!stored) {
            return getPage(vpath);
        }
        Page page = readPage(client(), vpath);
        if (page == null) {
            throw new IllegalArgumentException("no page at " + vpath);
        }
        return page;
    }

    public Page getPage(String vpath, String siteVPath, boolean stored) {
        Page page = getPage(vpath, stored);
        if (siteVPath != null) {
            // Both without their server, so that the site path is the start of the page path.
            page.setVPath(new CSVPath(vpath).getPathNoServer().toString());
            page.setSiteVPath(new CSVPath(siteVPath).getPathNoServer().toString());
        }
        return page;
    }

    public Page getTemplate(String vpath, boolean stored) {
        Page template = getPage(vpath, stored);
        template.setIsTemplate(true);
        return template;
    }

    public boolean pageExists(String vpath) {
        return isSimpleFile(client(), vpath);
    }

    // ---- creating

    /**
     * Makes a page (or template) called name in the folder, laid out as given, on the templates named
     * (their components, forms and placeholders come along; with the linkage broken they become the
     * page's own), and writes it when asked.
     */
    public Page insertPage(String name, PageLayoutConfigInfo layout, String folder, Site site, boolean isTemplate,
            boolean isPrivate, String[] templates, boolean breakTemplateLinkage, boolean write) {
        String ext = isTemplate ? TEMPLATE_EXT : PAGE_EXT;
        String vpath = folder.endsWith(ext) ? folder : new CSVPath(folder).concat(name + ext).toString();
        if (pageExists(vpath)) {
            throw new IllegalStateException("a page exists at " + vpath);
        }
        Page page = new Page();
        page.setId(UniqueIDGenerator.newStringID10());
        page.setName(name);
        page.setVPath(vpath);
        page.setIsTemplate(isTemplate);
        page.setIsPrivate(isPrivate);
        if (site != null) {
            page.setSiteVPath(site.getVPath());
        }
        PageLayoutConfigInfo info = layout == null ? new PageLayoutConfigInfo()
                : new PageLayoutConfigInfo(layout.getPageTypeId(), layout.getLayoutId());
        if (layout != null) {
            info.setIncludeUIFramework(layout.getIncludeUIFramework());
            info.setEmbeddedGridLayout(layout.getEmbeddedGridLayout());
            info.setFixedLayoutCanvasPath(layout.getFixedLayoutCanvasPath());
        }
        page.getProperties().setPageLayoutConfigInfo(info);
        if (templates != null) {
            for (String templateVPath : templates) {
                Page template = getPage(templateVPath, true);
                applyTemplate(page, template, breakTemplateLinkage);
            }
        }
        if (write) {
            try {
                save(page, site);
                if (templates != null && !breakTemplateLinkage) {
                    linkToTemplates(page, templates);
                }
            } catch (CSException e) {
                throw new IllegalStateException("cannot write page " + vpath, e);
            }
        }
        return page;
    }

    /** Records the page as a child (association type Sitepub.Nondeployable) of each template, as the page's workarea has it. */
    private void linkToTemplates(Page page, String[] templates) throws CSException {
        CSFile pageFile = client().getFile(new CSVPath(page.getVPath()));
        CSVPath area = new CSVPath(page.getVPath()).getArea();
        for (String templateVPath : templates) {
            CSAreaRelativePath relative = new CSVPath(templateVPath).getAreaRelativePath();
            CSFile template = pageFile == null || area == null || relative == null ? null
                    : client().getFile(area.concat(relative.toString()));
            if (template != null) {
                template.createChildAssociations(new CSAssociatable[] { pageFile }, TEMPLATE_LINK, false);
            }
        }
    }

    private static void applyTemplate(Page page, Page template, boolean breakLinkage) {
        if (!breakLinkage) {
            page.addPageTemplate(new PageTemplate(template));
        }
        for (PageComponent c : template.getComponents()) {
            PageComponent copy = copy(c);
            copy.setId(UniqueIDGenerator.newStringID10());
            if (!breakLinkage) {
                copy.setPageID(template.getId());
                copy.setTemplateComponentID(c.getId());
            }
            page.putPageComponent(copy);
        }
        for (PageEUForm f : template.getEUForms()) {
            page.putEUForm(PageEUForm.fromElement(f.toElement()));
        }
        if (template.getModule() != null && page.getModule() == null) {
            page.setModule(PageModule.fromElement(template.getModule().toElement()));
        }
        page.getProperties().getPlaceholders().putAll(template.getProperties().getPlaceholders());
    }

    static PageComponent copy(PageComponent c) {
        return PageComponent.fromElement(c.toElement());
    }

    // ---- saving

    /** Saves the page, with its attributes, and drops this session's edited copy. */
    public void updatePage(Page page, Site site, boolean isImport) throws BusinessException {
        try {
            save(page, site);
            WorkingDirectory.getInstance().deleteTempPage(client().getContext().getSessionString(),
                    new CSVPath(page.getVPath()));
        } catch (CSException e) {
            throw new BusinessException(-1, "failed to update page " + page.getVPath(), e);
        }
    }

    /** Saves this session's edited copy of the page. */
    public void updatePage(String vpath, boolean isImport) throws BusinessException {
        Page page = getPage(vpath);
        Site site = readSite(client(), page.getSiteVPath() != null ? page.getSiteVPath() : vpath);
        updatePage(page, site, isImport);
    }

    private void save(Page page, Site site) throws CSException {
        page.setVersion(page.getVersion() + 1);
        CSSimpleFile file = writePageFile(client(), page);
        updatePageAttributes(page, site, file);
    }

    /** Sets the attributes that describe the page on its file. */
    public void updatePageAttributes(Page page, Site site, CSSimpleFile file) throws CSException {
        PageProperties props = page.getProperties();
        setEAs(file, "TeamSite/LiveSite/Id", page.getId(),
                "TeamSite/LiveSite/Name", page.getName(),
                "TeamSite/LiveSite/Description", page.getDescription(),
                "TeamSite/LiveSite/Type", page.getIsTemplate() ? "template" : "page",
                "TeamSite/LiveSite/Private", Boolean.toString(page.getIsPrivate()),
                "TeamSite/LiveSite/PageAlias", props == null ? null : props.getPageAlias(),
                "TeamSite/LiveSite/Site", site == null ? null : site.getName());
    }

    public void setPageProperties(Page page, boolean isPrivate, PageProperties properties, Site site) {
        page.setIsPrivate(isPrivate);
        if (site != null && site.getPageLayoutConfigInfo() != null && properties.getPageLayoutConfigInfo() != null) {
            PageLayoutConfigInfo.calcLayoutConfigInfo(site.getPageLayoutConfigInfo(), properties.getPageLayoutConfigInfo());
        }
        page.setProperties(properties);
    }

    // ---- page aliases, kept in the site's default.pagealias file and on the page file

    public void createPageAlias(Page page, Site site, String alias) throws BusinessException {
        updatePageAlias(page, site, alias, new CSVPath(site.getVPath()).concat("default.pagealias"));
    }

    /** Points the alias at the page in the alias file (dropping the page's old alias), and records it on the page. */
    public void updatePageAlias(Page page, Site site, String alias, CSVPath aliasFile) throws BusinessException {
        try {
            String text = CsFileDal.readText(client(), aliasFile);
            Document doc = text == null || text.trim().isEmpty()
                    ? DocumentHelper.createDocument(DocumentHelper.createElement("PageAliases"))
                    : DocumentHelper.parseText(text);
            org.dom4j.Element root = doc.getRootElement();
            String target = new CSVPath(page.getVPath()).getAreaRelativePath().toString();
            for (org.dom4j.Element e : new ArrayList<org.dom4j.Element>(root.elements("PageAlias"))) {
                if (target.equals(e.attributeValue("Page")) || (alias != null && alias.equals(e.attributeValue("Alias")))) {
                    root.remove(e);
                }
            }
            if (alias != null && !alias.isEmpty()) {
                root.addElement("PageAlias").addAttribute("Alias", alias).addAttribute("Page", target);
            }
            CsFileDal.writeText(client(), aliasFile, doc.asXML());
            page.getProperties().setPageAlias(alias);
            CSSimpleFile file = (CSSimpleFile) client().getFile(new CSVPath(page.getVPath()));
            if (file != null) {
                setEAs(file, "TeamSite/LiveSite/PageAlias", alias);
            }
        } catch (CSException | DocumentException e) {
            throw new BusinessException(-1, "failed to set the alias of " + page.getVPath(), e);
        }
    }

    // ---- placeholders

    /** The page's components by the placeholder that holds them. */
    public Map<Placeholder, List<PageComponent>> getComponentPlaceHolderMap(String vpath) {
        Page page = getPage(vpath, true);
        Map<Placeholder, List<PageComponent>> map = new LinkedHashMap<Placeholder, List<PageComponent>>();
        Map<String, Placeholder> placeholders = page.getProperties().getPlaceholders();
        for (Placeholder placeholder : placeholders.values()) {
            map.put(placeholder, new ArrayList<PageComponent>());
        }
        for (PageComponent c : page.getComponents()) {
            Placeholder placeholder = placeholders.get(c.getContainerProperties().getPlaceholderId());
            if (placeholder != null) {
                map.get(placeholder).add(c);
            }
        }
        return map;
    }

    /** Puts the component into the placeholder, after the ones there, and saves the page. */
    public void addComponentToPlaceHolder(String placeholderId, Page page, Site site, PageComponent component,
            String variant) throws BusinessException {
        if (component == null) {
            return;
        }
        Element body = BusinessGridLayout.read(page);
        Element holder = placeholderId == null ? null : body.getElementById(placeholderId);
        int index = 0;
        for (PageComponent c : page.getComponents()) {
            if (placeholderId != null && placeholderId.equals(c.getContainerProperties().getPlaceholderId()) && c != component) {
                index++;
            }
        }
        component.getContainerProperties().setPlaceholderId(placeholderId);
        component.getContainerProperties().setFixedLayoutAreaIndex(index);
        page.putPageComponent(component);
        if (holder != null) {
            Element old = BusinessGridLayout.byId(body, component.getId());
            if (old != null) {
                old.remove();
            }
            holder.appendChild(BusinessGridLayout.item(BusinessGridLayout.COMPONENT, component.getId()));
            BusinessGridLayout.write(page, body);
        }
        updatePage(page, site, false);
    }

    /** Adds a placeholder to a template, in the grid column given (at the index), and saves the template. */
    public void addPlaceHolder(String templateVPath, String gridColumnId, int index, Placeholder placeholder) {
        Page template = getPage(templateVPath, true);
        Placeholder copy = Placeholder.fromElement(placeholder.toElement());
        template.getProperties().getPlaceholders().put(copy.getId(), copy);
        Element body = BusinessGridLayout.read(template);
        Element column = gridColumnId == null ? null : body.getElementById(gridColumnId);
        if (column != null) {
            BusinessGridLayout.insert(column, BusinessGridLayout.item(BusinessGridLayout.PLACEHOLDER, copy.getId()), index);
            BusinessGridLayout.write(template, body);
        }
        saveQuietly(template);
    }

    // ---- moving pages from fixed layouts to grid layouts

    /** A page turned into a template (not saved): same content, marked as a template. */
    public Page getTemplateFromPage(String pageVPath, String templateVPath) {
        Page page = getPage(pageVPath, true);
        Page template = PageConverter.convertXMLToPage(PageConverter.convertPageToXML(page));
        template.setIsTemplate(true);
        template.setVPath(templateVPath != null ? templateVPath : pageVPath);
        return template;
    }

    /** The ids of the areas of a fixed layout canvas, in document order. */
    public List<String> getSitepubAreaIds(String canvasPath, String areaVPath) {
        List<String> ids = new ArrayList<String>();
        org.dom4j.Element canvas = readCanvas(canvasPath, areaVPath);
        if (canvas != null) {
            collectAreaIds(canvas, ids);
        }
        return ids;
    }

    /** A grid with one row and one column per area of the fixed layout canvas, each column naming the area it replaces. */
    public Element convertFixedLayoutToGridLayout(String layoutId, String areaVPath, String canvasPath) {
        Element grid = new Element("div").addClass("grid").attr("data-layout-id", layoutId == null ? "" : layoutId);
        Element row = BusinessGridLayout.row(false);
        grid.appendChild(row);
        List<String> areas = getSitepubAreaIds(canvasPath, areaVPath);
        for (String areaId : areas) {
            row.appendChild(BusinessGridLayout.column(BusinessGridLayout.FULL).attr("data-sitepub-id", areaId));
        }
        BusinessGridLayout.balance(row);
        return grid;
    }

    /** Places a copy of a component in a grid column of a template, at the index given, and saves the template. */
    public void addComponent(String gridColumnId, int index, String templateVPath, PageComponent component) {
        if (component == null) {
            return;
        }
        Page template = getPage(templateVPath, true);
        PageComponent copy = copy(component);
        if (copy.getId() == null || template.getComponent(copy.getId()) != null) {
            copy.setId(UniqueIDGenerator.newStringID10());
        }
        copy.getContainerProperties().setFixedLayoutAreaId(gridColumnId);
        copy.getContainerProperties().setFixedLayoutAreaIndex(index);
        template.putPageComponent(copy);
        Element body = BusinessGridLayout.read(template);
        Element column = gridColumnId == null ? null : body.getElementById(gridColumnId);
        if (column != null) {
            BusinessGridLayout.insert(column, BusinessGridLayout.item(BusinessGridLayout.COMPONENT, copy.getId()), index);
            BusinessGridLayout.write(template, body);
        }
        saveQuietly(template);
    }

    /** Drops what the conversion left unused (empty columns and rows, area names, the fixed canvas) and numbers each column's components 0..n-1. */
    public void fixupConvertedFixedToGridLayout(String templateVPath) {
        Page template = getPage(templateVPath, true);
        template.getProperties().getPageLayoutConfigInfo().setFixedLayoutCanvasPath(null);
        Element body = BusinessGridLayout.read(template);
        for (Element column : body.select("div." + BusinessGridLayout.COLUMN)) {
            column.removeAttr("data-sitepub-id");
            if (column.children().isEmpty()) {
                BusinessGridLayout.remove(column);
            }
        }
        for (Element row : body.select("div." + BusinessGridLayout.ROW)) {
            BusinessGridLayout.balance(row);
        }
        BusinessGridLayout.write(template, body);
        Map<String, List<PageComponent>> byArea = new LinkedHashMap<String, List<PageComponent>>();
        for (PageComponent c : template.getComponents()) {
            String area = String.valueOf(c.getContainerProperties().getFixedLayoutAreaId());
            if (!byArea.containsKey(area)) {
                byArea.put(area, new ArrayList<PageComponent>(template.getComponentsInFixedArea(
                        c.getContainerProperties().getFixedLayoutAreaId())));
            }
        }
        for (Collection<PageComponent> inArea : byArea.values()) {
            int i = 0;
            for (PageComponent c : inArea) {
                c.getContainerProperties().setFixedLayoutAreaIndex(i++);
            }
        }
        saveQuietly(template);
    }

    /** Points the template components of a migrated page at the template that now holds them. */
    public void fixupComponentIdsPostMigration(String pageVPath, String templateId) throws BusinessException {
        Page page = getPage(pageVPath, true);
        for (PageComponent c : page.getComponents()) {
            if (c.isTemplateComponent()) {
                c.setPageID(templateId);
            }
        }
        updatePage(page, readSite(client(), pageVPath), false);
    }

    // ---- editing the grid layout: each call changes the stored page or template and saves it

    /** Adds the component in a new top-level row at the index. */
    public AddComponentOperation addComponent(String vpath, String componentVPath, int index, boolean fullWidth)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        PageComponent component = newComponent(componentVPath);
        return place(page, component, null, index, fullWidth);
    }

    /** Adds the component into the layout element (a column, placeholder or row) at the index. */
    public AddComponentOperation addComponent(String vpath, String componentVPath, String layoutElementId, int index)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        PageComponent component = newComponent(componentVPath);
        return place(page, component, layoutElementId, index, false);
    }

    /** Adds a component that shows the form (at the version given) in a new top-level row at the index. */
    public AddComponentOperation addEUForm(String vpath, String formVPath, int index, boolean fullWidth, int version)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        PageComponent component = formComponent(page, new BaseEUForm(BusinessComponent.relative(formVPath), version));
        return place(page, component, null, index, fullWidth);
    }

    /** Adds a component that shows the form (at the version given) into the layout element at the index. */
    public AddComponentOperation addEUForm(String vpath, String formVPath, String layoutElementId, int index, int version)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        PageComponent component = formComponent(page, new BaseEUForm(BusinessComponent.relative(formVPath), version));
        return place(page, component, layoutElementId, index, false);
    }

    public AddComponentToPlaceHolderOperation addComponentToPlaceHolder(String vpath, String componentVPath,
            String placeholderId, boolean fullWidth, Integer index) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        return placeInPlaceholder(page, newComponent(componentVPath), placeholderId, fullWidth, index);
    }

    public AddComponentToPlaceHolderOperation addEUFormToPlaceHolder(String vpath, String placeholderId,
            boolean fullWidth, BaseEUForm form, Integer index) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        return placeInPlaceholder(page, formComponent(page, form), placeholderId, fullWidth, index);
    }

    /** Adds a component that runs the module, and places the module on the page. */
    public AddComponentToPlaceHolderOperation addModuleToPlaceHolder(String vpath, String placeholderId,
            boolean fullWidth, BaseModule module, Integer index) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        List<Stylesheet> sheets = new ArrayList<Stylesheet>();
        if (module.getStylesheet() != null) {
            sheets.add(module.getStylesheet());
        }
        PageComponent component = new PageComponent(new BaseComponent(module.getName(), module.getName(),
                new ComponentData(null), sheets, "Module"));
        component.setId(UniqueIDGenerator.newStringID10());
        page.setModule(new PageModule(module, component.getId()));
        return placeInPlaceholder(page, component, placeholderId, fullWidth, index);
    }

    /** Adds a component that shows the content item, through the display view component when one is given. */
    public AddComponentToPlaceHolderOperation addContentItemToPlaceHolder(String vpath, String placeholderId,
            boolean fullWidth, String contentItemPath, String displayViewVPath, Integer index)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        PageComponent component = pointingComponent(displayViewVPath, "ContentItem", contentItemPath);
        return placeInPlaceholder(page, component, placeholderId, fullWidth, index);
    }

    /** Adds a component that shows the resource, through the display view component when one is given. */
    public AddComponentToPlaceHolderOperation addResourceToPlaceHolder(String vpath, String placeholderId,
            boolean fullWidth, String resourceUrl, String displayViewVPath, Integer index)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        PageComponent component = pointingComponent(displayViewVPath, "Resource", resourceUrl);
        return placeInPlaceholder(page, component, placeholderId, fullWidth, index);
    }

    /** Adds a new placeholder to a template in a new top-level row at the index. */
    public AddComponentOperation addPlaceHolder(String templateVPath, int index, Boolean fullWidth, PlaceholderAction action)
            throws BusinessException, NoSuchElementException {
        Page template = getPage(templateVPath, true);
        return placePlaceholder(template, null, index, Boolean.TRUE.equals(fullWidth), action);
    }

    /** Adds a new placeholder to a template into the layout element at the index. */
    public AddComponentOperation addPlaceHolder(String templateVPath, String layoutElementId, int index,
            PlaceholderAction action) throws BusinessException, NoSuchElementException {
        Page template = getPage(templateVPath, true);
        return placePlaceholder(template, layoutElementId, index, false, action);
    }

    /** Copies a component of the page (its data too), named with the prefix, into the layout element at the index. */
    public AddComponentOperation duplicateComponent(String vpath, String componentId, String layoutElementId, int index,
            String namePrefix) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        PageComponent original = page.getComponent(componentId);
        if (original == null) {
            throw new NoSuchElementException("no component " + componentId);
        }
        PageComponent copy = copy(original);
        copy.setId(UniqueIDGenerator.newStringID10());
        copy.setDisplayName((namePrefix == null ? "" : namePrefix) + original.getDisplayName());
        copy.setPageID("0");
        copy.setTemplateComponentID("0");
        return place(page, copy, layoutElementId, index, false);
    }

    /** Takes the component (or, for a placeholder, the placeholder and what it holds) off the page. */
    public DeleteComponentOperation deleteComponent(String vpath, String id, boolean isPlaceHolder)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        if (isPlaceHolder) {
            if (page.getProperties().getPlaceholders().remove(id) == null) {
                throw new NoSuchElementException("no placeholder " + id);
            }
            for (PageComponent c : new ArrayList<PageComponent>(page.getComponents())) {
                if (id.equals(c.getContainerProperties().getPlaceholderId())) {
                    dropComponent(page, c.getId());
                }
            }
        } else if (page.getComponent(id) == null) {
            throw new NoSuchElementException("no component " + id);
        } else {
            dropComponent(page, id);
        }
        return removeFromLayout(page, id);
    }

    public DeleteComponentOperation deleteComponentFromPlaceHolder(String vpath, String componentId, String placeholderId)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        return dropFromPlaceholder(page, componentId, placeholderId);
    }

    public DeleteComponentOperation deleteModuleFromPlaceHolder(String vpath, String componentId, String placeholderId)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        return dropFromPlaceholder(page, componentId, placeholderId);
    }

    /** Takes the form and the component that shows it off the page. */
    public DeleteComponentOperation deleteEUForm(Page page, String componentId) throws BusinessException, NoSuchElementException {
        if (page.getComponent(componentId) == null && page.getEUForm(componentId) == null) {
            throw new NoSuchElementException("no form component " + componentId);
        }
        dropComponent(page, componentId);
        return removeFromLayout(page, componentId);
    }

    public DeleteComponentOperation deleteEUFormFromPlaceHolder(Page page, String componentId, String placeholderId)
            throws BusinessException, NoSuchElementException {
        return dropFromPlaceholder(page, componentId, placeholderId);
    }

    /** Moves the component (or placeholder) into the layout element at the index. */
    public MoveComponentOperation moveComponent(String vpath, String id, String layoutElementId, int index,
            boolean isPlaceHolder) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        Element body = BusinessGridLayout.read(page);
        Element moving = BusinessGridLayout.find(body, id);
        Element target = BusinessGridLayout.container(BusinessGridLayout.find(body, layoutElementId));
        if (target == moving || moving.getElementById(target.id()) != null) {
            throw new NoSuchElementException("cannot move " + id + " into itself");
        }
        String from = BusinessGridLayout.remove(moving);
        BusinessGridLayout.insert(target, moving, index);
        return moved(page, body, from, id, moving, target);
    }

    /** Moves the component (or placeholder) into a new top-level row at the index. */
    public MoveComponentOperation moveComponent(String vpath, String id, boolean fullWidth, int index,
            boolean isPlaceHolder) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        Element body = BusinessGridLayout.read(page);
        Element moving = BusinessGridLayout.find(body, id);
        String from = BusinessGridLayout.remove(moving);
        Element added = BusinessGridLayout.addRow(body, moving, index, fullWidth);
        return moved(page, body, from, id, added, added);
    }

    /** Moves the component (or placeholder) into a new column of the row given (or of the row holding the column given), at the column index. */
    public MoveComponentOperation moveComponentAddColumn(String vpath, String id, String layoutElementId, int columnIndex,
            boolean isPlaceHolder) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        Element body = BusinessGridLayout.read(page);
        Element moving = BusinessGridLayout.find(body, id);
        Element target = BusinessGridLayout.find(body, layoutElementId);
        Element row = target.hasClass(BusinessGridLayout.ROW) ? target : target.parent();
        if (row == null || !row.hasClass(BusinessGridLayout.ROW) || moving.getElementById(row.id()) != null) {
            throw new NoSuchElementException("no row at " + layoutElementId);
        }
        String from = BusinessGridLayout.remove(moving);
        Element added;
        if (row.parent() == null) {
            added = BusinessGridLayout.addRow(body, moving, body.childrenSize(), false);
            row = added;
        } else {
            added = BusinessGridLayout.column(BusinessGridLayout.FULL).appendChild(moving);
            BusinessGridLayout.insert(row, added, columnIndex);
            BusinessGridLayout.balance(row);
        }
        return moved(page, body, from, id, added, row);
    }

    /** Puts the component beside the adjacent one: both go into a new row, the moved one in the column at the index (0 or 1). */
    public MoveComponentOperation moveComponentNestColumn(String vpath, String id, boolean isPlaceHolder, String adjacentId,
            boolean adjacentIsPlaceHolder, int columnIndex) throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        Element body = BusinessGridLayout.read(page);
        Element moving = BusinessGridLayout.find(body, id);
        Element adjacent = BusinessGridLayout.find(body, adjacentId);
        if (BusinessGridLayout.byId(moving, adjacentId) != null) {
            throw new NoSuchElementException("cannot nest " + id + " beside what it holds");
        }
        String from = BusinessGridLayout.remove(moving);
        Element row = BusinessGridLayout.row(false);
        adjacent.before(row);
        adjacent.remove();
        row.appendChild(BusinessGridLayout.column(BusinessGridLayout.FULL).appendChild(adjacent));
        Element added = BusinessGridLayout.column(BusinessGridLayout.FULL).appendChild(moving);
        BusinessGridLayout.insert(row, added, columnIndex);
        BusinessGridLayout.balance(row);
        return moved(page, body, from, id, added, row);
    }

    /** Sets the widths (out of 12) of the columns named. */
    public UpdateLayoutOperation resizeColumns(String vpath, Map<String, Integer> columnWidths)
            throws BusinessException, NoSuchElementException {
        Page page = getPage(vpath, true);
        Element body = BusinessGridLayout.read(page);
        for (Map.Entry<String, Integer> width : columnWidths.entrySet()) {
            Element column = BusinessGridLayout.find(body, width.getKey());
            column.attr("data-width", String.valueOf(width.getValue()));
        }
        BusinessGridLayout.write(page, body);
        updatePage(page, readSite(client(), vpath), false);
        return new UpdateLayoutOperation(body.html());
    }

    // ----

    private PageComponent newComponent(String componentVPath) {
        BaseComponent base = BusinessComponent.readComponent(client(), componentVPath);
        if (base == null) {
            throw new NoSuchElementException("no component at " + componentVPath);
        }
        base.setVPath(BusinessComponent.relative(componentVPath));
        PageComponent component = new PageComponent(base);
        component.setId(UniqueIDGenerator.newStringID10());
        return component;
    }

    /** A component that shows the form, with the form placed on the page. */
    private static PageComponent formComponent(Page page, BaseEUForm form) {
        String name = new CSVPath(form.getBaseEUFormVpath()).getName().replaceFirst("\\.[^.]*$", "");
        org.dom4j.Element data = DocumentHelper.createElement("Data");
        data.addElement("Datum").addAttribute("ID", "EUForm").addAttribute("Name", "EUForm").addAttribute("Type", "EUForm")
                .setText(form.getBaseEUFormVpath());
        PageComponent component = new PageComponent(new BaseComponent(name, name, new ComponentData(data.asXML()),
                new ArrayList<Stylesheet>(), "Form"));
        component.setId(UniqueIDGenerator.newStringID10());
        page.putEUForm(new PageEUForm(form, component.getId(), PageEUForm.FormScope.local));
        return component;
    }

    /** A component whose datum of the given type points at the path: the display view's component when given, else a plain one. */
    private PageComponent pointingComponent(String displayViewVPath, String type, String path) {
        BaseComponent base = displayViewVPath == null ? null : BusinessComponent.readComponent(client(), displayViewVPath);
        org.dom4j.Element data;
        if (base != null) {
            base.setVPath(BusinessComponent.relative(displayViewVPath));
            data = base.getData() == null ? DocumentHelper.createElement("Data") : base.getData().toElement();
        } else {
            String name = new CSVPath(path).getName();
            base = new BaseComponent(name, path, null, new ArrayList<Stylesheet>(), type);
            data = DocumentHelper.createElement("Data");
        }
        org.dom4j.Element datum = null;
        for (Object o : data.selectNodes(".//Datum")) {
            org.dom4j.Element d = (org.dom4j.Element) o;
            String datumType = String.valueOf(d.attributeValue("Type"));
            if (datumType.contains(type) || datumType.contains("DCR") || datumType.contains("URL")) {
                datum = d;
                break;
            }
        }
        if (datum == null) {
            datum = data.addElement("Datum").addAttribute("ID", type).addAttribute("Name", type).addAttribute("Type", type);
        }
        datum.setText(path);
        PageComponent component = new PageComponent(base);
        component.setData(new ComponentData(data.asXML()));
        component.setId(UniqueIDGenerator.newStringID10());
        return component;
    }

    private AddComponentOperation place(Page page, PageComponent component, String layoutElementId, int index,
            boolean fullWidth) {
        Element body = BusinessGridLayout.read(page);
        Element item = BusinessGridLayout.item(BusinessGridLayout.COMPONENT, component.getId());
        Element changed;
        Element added = item;
        if (layoutElementId == null) {
            changed = BusinessGridLayout.addRow(body, item, index, fullWidth);
            added = changed;
        } else {
            changed = BusinessGridLayout.container(BusinessGridLayout.find(body, layoutElementId));
            BusinessGridLayout.insert(changed, item, index);
            if (changed.hasClass(BusinessGridLayout.PLACEHOLDER)) {
                component.getContainerProperties().setPlaceholderId(changed.id());
            }
        }
        page.putPageComponent(component);
        BusinessGridLayout.write(page, body);
        updatePage(page, readSite(client(), page.getVPath()), false);
        return new AddComponentOperation(body.html(), changed.outerHtml(), component.getId(), added.outerHtml());
    }

    private AddComponentToPlaceHolderOperation placeInPlaceholder(Page page, PageComponent component,
            String placeholderId, boolean fullWidth, Integer index) {
        Placeholder placeholder = page.getProperties().getPlaceholders().get(placeholderId);
        if (placeholder == null) {
            throw new NoSuchElementException("no placeholder " + placeholderId);
        }
        String removed = null;
        if (placeholder.getPermissions() != null && placeholder.getPermissions().getAction() == PlaceholderAction.ADD_SINGLE) {
            for (PageComponent c : new ArrayList<PageComponent>(page.getComponents())) {
                if (placeholderId.equals(c.getContainerProperties().getPlaceholderId())) {
                    removed = c.getId();
                    dropComponent(page, removed);
                }
            }
        }
        Element body = BusinessGridLayout.read(page);
        if (BusinessGridLayout.byId(body, removed) != null) {
            BusinessGridLayout.byId(body, removed).remove();
        }
        Element holder = body.getElementById(placeholderId);
        if (holder == null) {
            holder = BusinessGridLayout.item(BusinessGridLayout.PLACEHOLDER, placeholderId);
            BusinessGridLayout.addRow(body, holder, body.childrenSize(), fullWidth);
        }
        Element item = BusinessGridLayout.item(BusinessGridLayout.COMPONENT, component.getId());
        BusinessGridLayout.insert(holder, item, index == null ? -1 : index.intValue());
        component.getContainerProperties().setPlaceholderId(placeholderId);
        page.putPageComponent(component);
        BusinessGridLayout.write(page, body);
        updatePage(page, readSite(client(), page.getVPath()), false);
        return new AddComponentToPlaceHolderOperation(body.html(), holder.outerHtml(), component.getId(), item.outerHtml(), removed);
    }

    private AddComponentOperation placePlaceholder(Page template, String layoutElementId, int index, boolean fullWidth,
            PlaceholderAction action) {
        Placeholder placeholder = new Placeholder();
        placeholder.setId(UniqueIDGenerator.newStringID10());
        if (placeholder.getPermissions() == null) {
            placeholder.setPermissions(new com.melvaza.livesite.model.page.PlaceholderPermissions());
        }
        placeholder.getPermissions().setAction(action == null ? PlaceholderAction.ADD_MULTI : action);
        template.getProperties().getPlaceholders().put(placeholder.getId(), placeholder);
        Element body = BusinessGridLayout.read(template);
        Element item = BusinessGridLayout.item(BusinessGridLayout.PLACEHOLDER, placeholder.getId());
        Element changed;
        if (layoutElementId == null) {
            changed = BusinessGridLayout.addRow(body, item, index, fullWidth);
        } else {
            changed = BusinessGridLayout.container(BusinessGridLayout.find(body, layoutElementId));
            BusinessGridLayout.insert(changed, item, index);
        }
        BusinessGridLayout.write(template, body);
        updatePage(template, readSite(client(), template.getVPath()), false);
        return new AddComponentOperation(body.html(), changed.outerHtml(), placeholder.getId(), item.outerHtml());
    }

    private DeleteComponentOperation dropFromPlaceholder(Page page, String componentId, String placeholderId) {
        PageComponent component = page.getComponent(componentId);
        if (component == null || (placeholderId != null
                && !placeholderId.equals(component.getContainerProperties().getPlaceholderId()))) {
            throw new NoSuchElementException("no component " + componentId + " in placeholder " + placeholderId);
        }
        dropComponent(page, componentId);
        return removeFromLayout(page, componentId);
    }

    /** Takes the component off the page, with the form or module it shows. */
    private static void dropComponent(Page page, String componentId) {
        page.removePageComponent(componentId);
        page.removeEUForm(componentId);
        if (page.getModule() != null && componentId.equals(page.getModule().getInitComponentId())) {
            page.setModule(null);
        }
    }

    private DeleteComponentOperation removeFromLayout(Page page, String id) {
        Element body = BusinessGridLayout.read(page);
        Element e = BusinessGridLayout.byId(body, id);
        String from = e == null ? "" : BusinessGridLayout.remove(e);
        BusinessGridLayout.write(page, body);
        updatePage(page, readSite(client(), page.getVPath()), false);
        return new DeleteComponentOperation(body.html(), from);
    }

    /** The move saved: what was added (the element, or the new row or column holding it) into what. */
    private MoveComponentOperation moved(Page page, Element body, String from, String id, Element added,
            Element changed) {
        BusinessGridLayout.write(page, body);
        updatePage(page, readSite(client(), page.getVPath()), false);
        String layout = body.html();
        return new MoveComponentOperation(layout, new AddComponentOperation(layout, changed.outerHtml(), id,
                added.outerHtml()), new DeleteComponentOperation(layout, from));
    }

    private void saveQuietly(Page page) {
        try {
            save(page, readSite(client(), page.getVPath()));
        } catch (CSException e) {
            throw new IllegalStateException("cannot save " + page.getVPath(), e);
        }
    }

    private org.dom4j.Element readCanvas(String canvasPath, String areaVPath) {
        if (canvasPath == null || canvasPath.isEmpty()) {
            return null;
        }
        CSVPath path = canvasPath.startsWith("//") || canvasPath.startsWith("/default/") ? new CSVPath(canvasPath)
                : new CSVPath(areaVPath).concat(canvasPath);
        try {
            String xml = CsFileDal.readText(client(), path);
            return xml == null || xml.trim().isEmpty() ? null : DocumentHelper.parseText(xml).getRootElement();
        } catch (CSException | DocumentException e) {
            throw new IllegalStateException("cannot read layout canvas " + path, e);
        }
    }

    private static void collectAreaIds(org.dom4j.Element e, List<String> ids) {
        for (org.dom4j.Element child : e.elements()) {
            String id = child.attributeValue("AreaId", child.attributeValue("ID", child.attributeValue("id")));
            if (id != null && child.getName().toLowerCase().contains("area")) {
                ids.add(id);
            }
            collectAreaIds(child, ids);
        }
    }
}
