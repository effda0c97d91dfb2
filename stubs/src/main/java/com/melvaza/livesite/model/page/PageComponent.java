// Stand-in for the platform type com.melvaza.livesite.model.page.PageComponent: a component placed on a page or template
package com.melvaza.livesite.model.page;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

public class PageComponent extends BaseComponent {

    private String id;
    private String displayName;
    private String pageID = "0";
    private String templateComponentID = "0";
    private boolean canBeActive = true;
    private String selectedSkin;
    private boolean isContainerPropertiesLocked;
    private boolean containerPropertiesLockedChanged;
    private boolean isPropertiesLocked;
    private boolean propertiesLockedChanged;
    private boolean isDataLocked;
    private boolean dataLockedChanged;
    private ContainerProperties containerProperties = new ContainerProperties();
    private final Map<String, ComponentData> variants = new LinkedHashMap<String, ComponentData>();
    private Page page;

    public PageComponent() {
    }

    /** A page component made from a component file's content. */
    public PageComponent(BaseComponent component) {
        super(component);
        this.displayName = component.getName();
        this.selectedSkin = component.getDefaultStylesheet().getSkinName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Id of the page or template the component comes from; "0" for the page's own components. */
    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getTemplateComponentID() {
        return templateComponentID;
    }

    public void setTemplateComponentID(String templateComponentID) {
        this.templateComponentID = templateComponentID;
    }

    public boolean isTemplateComponent() {
        return pageID != null && !"0".equals(pageID);
    }

    public boolean getCanBeActive() {
        return canBeActive;
    }

    public String getSelectedSkin() {
        return selectedSkin;
    }

    public void setSelectedSkin(String selectedSkin) {
        this.selectedSkin = selectedSkin;
    }

    public boolean getIsContainerPropertiesLocked() {
        return isContainerPropertiesLocked;
    }

    public boolean isContainerPropertiesLockedChanged() {
        return containerPropertiesLockedChanged;
    }

    public boolean isPropertiesLocked() {
        return isPropertiesLocked;
    }

    public boolean isPropertiesLockedChanged() {
        return propertiesLockedChanged;
    }

    public boolean getIsDataLocked() {
        return isDataLocked;
    }

    public boolean isDataLockedChanged() {
        return dataLockedChanged;
    }

    public ContainerProperties getContainerProperties() {
        return containerProperties;
    }

    public void setContainerProperties(ContainerProperties containerProperties) {
        this.containerProperties = containerProperties;
    }

    public void setData(ComponentData data) {
        this.data = data;
    }

    /** The data kept for a user variant (segment), or null. */
    public ComponentData getVariantData(String variant) {
        return variants.get(variant);
    }

    /** The page that holds this component. */
    public Page getPage() {
        return page;
    }

    void setPage(Page page) {
        this.page = page;
    }

    @Override
    public void parse(Element element) {
        super.parse(element);
        id = element.attributeValue("ID");
        displayName = element.attributeValue("DisplayName");
        pageID = element.attributeValue("PageID", "0");
        templateComponentID = element.attributeValue("TemplateComponentID", "0");
        canBeActive = Boolean.parseBoolean(element.attributeValue("CanBeActive", "true"));
        selectedSkin = element.attributeValue("SelectedSkin");
        isContainerPropertiesLocked = Boolean.parseBoolean(element.attributeValue("ContainerPropertiesLocked"));
        containerPropertiesLockedChanged = Boolean.parseBoolean(element.attributeValue("ContainerPropertiesLockedChanged"));
        isPropertiesLocked = Boolean.parseBoolean(element.attributeValue("PropertiesLocked"));
        propertiesLockedChanged = Boolean.parseBoolean(element.attributeValue("PropertiesLockedChanged"));
        isDataLocked = Boolean.parseBoolean(element.attributeValue("DataLocked"));
        dataLockedChanged = Boolean.parseBoolean(element.attributeValue("DataLockedChanged"));
        containerProperties = ContainerProperties.fromElement(element.element("ContainerProperties"));
        variants.clear();
        Element variantsElement = element.element("Variants");
        if (variantsElement != null) {
            for (Object o : variantsElement.elements("Variant")) {
                Element v = (Element) o;
                Element d = v.element("Data");
                if (d != null) {
                    variants.put(v.attributeValue("Name"), new ComponentData(d));
                }
            }
        }
    }

    @Override
    public Element toElement() {
        Element e = super.toElement();
        if (id != null) {
            e.addAttribute("ID", id);
        }
        if (displayName != null) {
            e.addAttribute("DisplayName", displayName);
        }
        e.addAttribute("PageID", pageID);
        e.addAttribute("TemplateComponentID", templateComponentID);
        e.addAttribute("CanBeActive", String.valueOf(canBeActive));
        if (selectedSkin != null) {
            e.addAttribute("SelectedSkin", selectedSkin);
        }
        e.addAttribute("ContainerPropertiesLocked", String.valueOf(isContainerPropertiesLocked));
        e.addAttribute("ContainerPropertiesLockedChanged", String.valueOf(containerPropertiesLockedChanged));
        e.addAttribute("PropertiesLocked", String.valueOf(isPropertiesLocked));
        e.addAttribute("PropertiesLockedChanged", String.valueOf(propertiesLockedChanged));
        e.addAttribute("DataLocked", String.valueOf(isDataLocked));
        e.addAttribute("DataLockedChanged", String.valueOf(dataLockedChanged));
        e.add(containerProperties.toElement());
        if (!variants.isEmpty()) {
            Element variantsElement = e.addElement("Variants");
            for (Map.Entry<String, ComponentData> v : variants.entrySet()) {
                Element ve = variantsElement.addElement("Variant").addAttribute("Name", v.getKey());
                ve.add(v.getValue().toElement());
            }
        }
        return e;
    }

    public static PageComponent fromElement(Element element) {
        PageComponent c = new PageComponent();
        c.parse(element);
        return c;
    }
}
