package com.hp.wcm.wcmservice.migratesitepub.model;

import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.util.UniqueIDGenerator;
import com.melvaza.livesite.model.page.PlaceholderAction;
import com.melvaza.livesite.model.page.PlaceholderPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class describe the migration information of a template.
 * 
 */
public class MigrationTemplate implements Serializable {

    private static final long serialVersionUID = 7828744646941788126L;

    /**
     * the path or vPath combination of a group of templates, encoded with
     * {@link VPathEncodeUtil}
     */
    private String groupId;

    /**
     * Name of template group
     */
    private String name;

    /**
     * Type of template group : TEMPLATES or LAYOUT
     */
    private GroupType groupType;

    /**
     * Kinds of template group
     */
    public enum GroupType {
        TEMPLATES, LAYOUT;
    }

    /**
     * path of layout corresponding to this group of templates
     */
    private String layoutCanvasPath;

    /**
     * id of the layout corresponding to this group of templates
     */
    private String layoutId;

    /**
     * placeholder cache map for new generating fixed layout, keyed by area id
     */
    private HashMap<String, ArrayList<MigrationPlaceholder>> placeholders;

    /**
     * template components cache map for new generating fixed layout, keyed by
     * area id
     */
    private HashMap<String, ArrayList<MigrationComponent>> templateComponents;

    /**
     * Page components cache map for new generating fixed layout, keyed by area
     * id
     */
    private HashMap<String, ArrayList<MigrationComponent>> pageComponents;

    /**
     * {@link MigrationPage} cache array list which includes page information
     * of the specified template group
     */
    private ArrayList<MigrationPage> pages;

    /**
     * Page count
     */
    private int pageCount;

    /**
     * Site Pub areas in templates
     */
    private List<String> sitepubAreaIds;

    /**
     * @param groupId
     * @param layoutCanvasPath
     * @param layoutId
     * @param groupType
     */
    public MigrationTemplate(String groupId, String layoutCanvasPath, String layoutId, GroupType groupType) {
        this.groupId = groupId;
        this.layoutCanvasPath = layoutCanvasPath;
        this.layoutId = layoutId;
        this.groupType = groupType;

        if (this.groupType == GroupType.TEMPLATES) {
            // TEMPLATES group ids decode to paths joined by ';'; each file name loses its
            // extension and names are joined with '_', e.g. a;b.xml paths giving "a_b". A name
            // without '.' makes lastIndexOf return -1 and substring throw.
            String[] templates = VPathEncodeUtil.decode(getGroupId()).split(";");
            for (int i = 0; i < templates.length; i++) {
                String template = templates[i];
                CSVPath templateVPath = new CSVPath(template);
                String tName = templateVPath.getName();
                templates[i] = tName.substring(0, tName.lastIndexOf('.'));
            }
            String tName = String.join("_", templates);
            this.setName(tName);
        } else if (this.groupType == GroupType.LAYOUT) {
            // LAYOUT group ids decode to a single name whose extension is stripped; a name without
            // '.' throws.
            String tName = VPathEncodeUtil.decode(getGroupId());
            this.setName(tName.substring(0, tName.lastIndexOf('.')));
        }
    }

    /**
     * @return the {@link #groupId}
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Set value to {@link #groupId}
     * 
     * @param groupId
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the {@link #layoutCanvasPath}
     */
    public String getLayoutCanvasPath() {
        return layoutCanvasPath;
    }

    /**
     * Set value to {@link #layoutCanvasPath}
     * 
     * @param layoutCanvasPath
     */
    public void setLayoutCanvasPath(String layoutCanvasPath) {
        this.layoutCanvasPath = layoutCanvasPath;
    }

    /**
     * @return the {@link #layoutId}
     */
    public String getLayoutId() {
        return layoutId;
    }

    /**
     * Set value to {@link #layoutId}
     * 
     * @param layoutId
     */
    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Get template component map according to area Id.
     * 
     * @param areaId
     *            area Id
     * @return template components
     */
    public ArrayList<MigrationComponent> getTemplateComponents(String areaId) {
        // Returns null if no template component was ever added, like getPlaceholders.
        return templateComponents == null ? null : templateComponents.get(areaId);
    }

    /**
     * add template component for specified area Id.
     * 
     * @param areaId
     *            area component belonged
     * @param templateComponent
     *            template component
     */
    public void addTemplateComponent(String areaId, MigrationComponent templateComponent) {
        if (templateComponents == null) {
            templateComponents = new HashMap<String, ArrayList<MigrationComponent>>();
        }
        ArrayList<MigrationComponent> components = templateComponents.get(areaId);
        if (components != null) {
            int index = -1;
            for (int i = 0; i < components.size(); i++) {
                MigrationComponent component = components.get(i);
                // A component with the same template component id at an index not after the new
                // one is replaced, so only one entry per id is kept when indexes arrive in
                // ascending order; getTemplateComponentId must not be null.
                if (component.getTemplateComponentId().equals(templateComponent.getTemplateComponentId())
                        && component.getFixedLayoutAreaIndex() <= templateComponent.getFixedLayoutAreaIndex()) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                // replace component
                components.set(index, templateComponent);
            } else {
                components.add(templateComponent);
            }

        } else {
            components = new ArrayList<MigrationComponent>();
            components.add(templateComponent);
        }

        templateComponents.put(areaId, components);
    }

    /**
     * add page component to Page components map for specified area Id.
     * 
     * @param areaId
     *            area component belonged
     * @param pageComponent
     *            page component
     */
    public void addPageComponent(String areaId, MigrationComponent pageComponent) {
        if (pageComponents == null) {
            pageComponents = new HashMap<String, ArrayList<MigrationComponent>>();
        }
        ArrayList<MigrationComponent> components = pageComponents.get(areaId);
        if (components == null) {
            components = new ArrayList<MigrationComponent>();
        }
        components.add(pageComponent);
        pageComponents.put(areaId, components);
    }

    /**
     * {@link MigrationComponent} comparator
     */
    private static final Comparator<MigrationComponent> componentComparator = new Comparator<MigrationComponent>() {
        @Override
        public int compare(MigrationComponent p1, MigrationComponent p2) {

            // Fixed layout area ids must be non-null or comparison throws.
            if (p1.getFixedLayoutAreaId().equals(p2.getFixedLayoutAreaId())) {
                // Subtraction is safe for the small non-negative indexes used here but could
                // overflow for extreme ints.
                return p1.getFixedLayoutAreaIndex() - p2.getFixedLayoutAreaIndex();
            } else {
                return p1.getFixedLayoutAreaId().compareTo(p2.getFixedLayoutAreaId());
            }
        }
    };

    /**
     * Calc the template placeholder information
     */
    public void createPlaceholders() {
        if (templateComponents != null) {
            Iterator<Map.Entry<String, ArrayList<MigrationComponent>>> it = templateComponents.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<MigrationComponent>> entry = it.next();
                Collections.sort(entry.getValue(), componentComparator);
                int prevIndex = -1;
                int tPrevIndex = -1;

                // Template components present in every page stay fixed; gaps between them become
                // placeholders. Example: indexes 0 and 3 give prevIndex 0, currIndex 3, a
                // placeholder for 2 slots starting at index 1.
                for (int i = 0; i < entry.getValue().size(); i++) {
                    MigrationComponent component = entry.getValue().get(i);
                    if (templateComponentExistsInAllPages(component.getTemplateComponentId(), entry.getKey())) {
                        int currIndex = component.getFixedLayoutAreaIndex();
                        if (currIndex - prevIndex > 1) {
                            // add new placeholder
                            String key = entry.getKey();
                            // tPrevIndex counts both kept template components and placeholders,
                            // giving each placeholder its position in the area.
                            tPrevIndex++;
                            String placeholderId = addMigrationPlaceholder(key, tPrevIndex, currIndex - prevIndex - 1);
                            // add page components to placeholder
                            addPageComponentsToPlaceholder(entry.getKey(), prevIndex + 1, currIndex - prevIndex - 1,
                                    placeholderId);

                        }
                        tPrevIndex++;
                        prevIndex = currIndex;
                    } else {
                        // the component doesn't exist in all pages, change it
                        // to
                        // pagecomponents.
                        addPageComponent(entry.getKey(), component);
                    }
                }

                // add page components that after the last template components
                if (pageComponents != null && pageComponents.containsKey(entry.getKey())) {
                    List<MigrationComponent> pComponents = pageComponents.get(entry.getKey());
                    Collections.sort(pComponents, componentComparator);
                    int count = 0;
                    for (MigrationComponent pageComponent : pComponents) {
                        // Only page components after the last kept template component are counted
                        // for the trailing placeholder.
                        if (pageComponent.getFixedLayoutAreaIndex() > prevIndex) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        String placeholderId = addMigrationPlaceholder(entry.getKey(), ++tPrevIndex, count);
                        // add page components to placeholder
                        addPageComponentsToPlaceholder(entry.getKey(), prevIndex + 1, count, placeholderId);
                    }
                }
            }
        }
        if (pageComponents != null) {
            Iterator<Map.Entry<String, ArrayList<MigrationComponent>>> pIt = pageComponents.entrySet().iterator();
            while (pIt.hasNext()) {
                Map.Entry<String, ArrayList<MigrationComponent>> entry = pIt.next();
                String areaId = entry.getKey();
                // Areas with template components were handled above, so only areas with page
                // components alone get one placeholder at index 0 sized to their count.
                if (templateComponents != null && templateComponents.containsKey(areaId)) {
                    continue;
                } else {
                    int count = entry.getValue().size();
                    String placeholderId = addMigrationPlaceholder(areaId, 0, count);
                    // add page components to placeholder
                    addPageComponentsToPlaceholder(areaId, 0, count, placeholderId);
                }
            }
        }

        if (sitepubAreaIds != null) {
            for (String sitepubAreaId : sitepubAreaIds) {
                if ((templateComponents != null && templateComponents.containsKey(sitepubAreaId))
                        || (pageComponents != null && pageComponents.containsKey(sitepubAreaId))) {
                    continue;
                } else {
                    // Site Pub areas with no components still get an empty placeholder allowing up
                    // to 3 components.
                    addMigrationPlaceholder(sitepubAreaId, 0, 3);
                }

            }
        }
    }

    /**
     * Add page components to Placeholder according to the start index and the
     * count of components.
     * 
     * @param areaId
     *            area Id of current components
     * @param startIndex
     *            position in area
     * @param count
     *            size of components need to add
     * @param placeholderId
     *            current Placeholder id
     */
    private void addPageComponentsToPlaceholder(String areaId, int startIndex, int count, String placeholderId) {

        if (pages != null) {
            for (MigrationPage page : pages) {
                // find out all of page components, and then add into placeholder
                List<MigrationComponent> areaComponents = page.getPageComponetsInArea(areaId);
                if (areaComponents != null) {
                    // Sorting mutates the page's own list in place.
                    Collections.sort(areaComponents, componentComparator);
                    // Assigns placeholder slots 0..count-1 to each page's sorted components
                    // starting at startIndex; pages with fewer components just get fewer.
                    for (int i = 0; i + startIndex < areaComponents.size(); i++) {
                        if (i >= count) {
                            break;
                        }
                        MigrationComponent comp = areaComponents.get(i + startIndex);
                        comp.setPlaceholderId(placeholderId);
                        comp.setPlaceholderIndex(i);
                    }
                }
            }
        }
    }

    /**
     * Obtain the placeholder list corresponding to a specified area
     * 
     * @param areaId
     * @return placeholder list
     */
    public ArrayList<MigrationPlaceholder> getPlaceholders(String areaId) {
        return placeholders == null ? null : placeholders.get(areaId);
    }

    /**
     * Add placeholder into cache according to the area Id.
     * 
     * @param areaId
     *            current area Id
     * @param fixedLayoutIndex
     *            the index of the placeholder
     * @param maxComponents
     *            maximum number of components in the placeholder
     * @return id of the new placeholder
     */
    public String addMigrationPlaceholder(String areaId, int fixedLayoutIndex, int maxComponents) {
        MigrationPlaceholder migrationPlaceholder = new MigrationPlaceholder();
        migrationPlaceholder.setId(UniqueIDGenerator.newStringID10());
        migrationPlaceholder.setFixedLayoutId(areaId);
        migrationPlaceholder.setFixedLayoutIndex(fixedLayoutIndex);

        PlaceholderPermissions mPlaceholderPermissions = new PlaceholderPermissions();
        // Exactly one allowed component maps to single-add; any other count, including 0, maps to
        // multi-add.
        mPlaceholderPermissions.setAction(maxComponents == 1 ? PlaceholderAction.ADD_SINGLE
                : PlaceholderAction.ADD_MULTI);
        mPlaceholderPermissions.setMaxComponents(maxComponents);
        migrationPlaceholder.setPermissions(mPlaceholderPermissions);

        if (placeholders == null) {
            placeholders = new HashMap<String, ArrayList<MigrationPlaceholder>>();
        }

        ArrayList<MigrationPlaceholder> components = placeholders.get(areaId);
        if (components == null) {
            components = new ArrayList<MigrationPlaceholder>();
        }

        components.add(migrationPlaceholder);
        placeholders.put(areaId, components);
        return migrationPlaceholder.getId();
    }

    /**
     * Judge whether current template components exist in all of pages or not.
     * If all of pages exist template component, then return true, else return
     * false.
     * 
     * @param templateComponentId
     *            current template component id.
     * @param areaId
     *            area to look in
     * @return boolean (true : all pages existed, false : not existed)
     */
    private boolean templateComponentExistsInAllPages(String templateComponentId, String areaId) {

        if (pages == null) {
            // With no pages, no template component counts as shared, so all become page
            // components.
            return false;
        }
        for (MigrationPage page : pages) {
            boolean found = false;

            List<MigrationComponent> areaComponents = page.getPageComponetsInArea(areaId);
            if (areaComponents != null) {
                for (MigrationComponent areaComponent : areaComponents) {
                    if (templateComponentId.equals(areaComponent.getTemplateComponentId())) {
                        found = true;
                        break;
                    }
                }
            }
            // One page lacking the component is enough to return false.
            if (!found) {
                return found;
            }
        }
        return true;
    }

    /**
     * @return the {@link #pages}
     */
    public ArrayList<MigrationPage> getPages() {
        return pages;
    }

    /**
     * Add page information Into migration information
     * 
     * @param page
     *            current page
     */
    public void addPage(MigrationPage page) {
        if (pages == null) {
            pages = new ArrayList<MigrationPage>();
        }
        pages.add(page);
    }

    /**
     * @return the {@link #placeholders}
     */
    public HashMap<String, ArrayList<MigrationPlaceholder>> getPlaceholders() {
        return placeholders;
    }

    /**
     * @return the {@link #templateComponents}
     */
    public HashMap<String, ArrayList<MigrationComponent>> getTemplateComponents() {
        return templateComponents;
    }

    /**
     * @return the {@link #pageComponents}
     */
    public HashMap<String, ArrayList<MigrationComponent>> getPageComponents() {
        return pageComponents;
    }

    public void setPageComponents(HashMap<String, ArrayList<MigrationComponent>> pageComponents) {
        this.pageComponents = pageComponents;
    }

    /**
     * Set value to {@link #placeholders}
     * 
     * @param placeholders
     */
    public void setPlaceholders(HashMap<String, ArrayList<MigrationPlaceholder>> placeholders) {
        this.placeholders = placeholders;
    }

    /**
     * Set value to {@link #templateComponents}
     * 
     * @param templateComponents
     */
    public void setTemplateComponents(HashMap<String, ArrayList<MigrationComponent>> templateComponents) {
        this.templateComponents = templateComponents;
    }

    /**
     * Set value to {@link #pages}
     * 
     * @param pages
     */
    public void setPages(ArrayList<MigrationPage> pages) {
        this.pages = pages;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public List<String> getSitepubAreaIds() {
        return sitepubAreaIds;
    }

    public void setSitepubAreaIds(List<String> sitepubAreaIds) {
        this.sitepubAreaIds = sitepubAreaIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
