// Stand-in for the platform type com.melvaza.livesite.business.BusinessComponentProperties: writes the values sent for a component into its data on the page or template.
package com.melvaza.livesite.business;

import java.util.Map;

import org.dom4j.Element;

import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.page.ComponentData;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.Placeholder;
import com.melvaza.livesite.web.site.form.ComponentPropertiesForm;

public class BusinessComponentProperties extends BaseBusiness {

    /** The request value that names the datum being edited, and the one that holds its new value. */
    static final String PROPERTY_ID = "propertyID";
    static final String VALUE = "value";
    static final String PROPERTY_PREFIX = "$PROPERTY_ID[";

    public BusinessComponentProperties(LiveSiteContext context) {
        super(context);
    }

    /**
     * Sets each datum of the component whose ID is a name sent, bare or as "$PROPERTY_ID[id]" (and the datum
     * named by propertyID to the value sent as value); saves the page when asked and something changed.
     * Returns whether anything changed.
     */
    public boolean saveDataProperties(ComponentPropertiesForm form, CsFileDal dal, boolean save) {
        Page page = mLiveSiteContext.getBusinessPage().getPage(form.getVpath(), true);
        if (form.getSiteVpath() != null) {
            page.setSiteVPath(form.getSiteVpath());
        }
        PageComponent component = page.getComponent(form.getID());
        if (component == null) {
            throw new IllegalArgumentException("no component " + form.getID() + " on " + form.getVpath());
        }
        Element data = component.getData() == null ? org.dom4j.DocumentHelper.createElement("Data")
                : component.getData().toElement();
        boolean changed = false;
        Map<String, String> values = form.getValues();
        for (Map.Entry<String, String> value : values.entrySet()) {
            changed |= setDatum(data, datumId(value.getKey()), value.getValue());
        }
        if (values.containsKey(PROPERTY_ID) && values.containsKey(VALUE)) {
            changed |= setDatum(data, datumId(values.get(PROPERTY_ID)), values.get(VALUE));
        }
        if (changed) {
            component.setData(new ComponentData(data.asXML()));
            page.putPageComponent(component);
            if (save) {
                mLiveSiteContext.getBusinessPage().updatePage(page, readSite(dal.getClient(), page.getVPath()), false);
            }
        }
        return changed;
    }

    /** The datum id of a name sent: "$PROPERTY_ID[id]" (the property form's way) or the bare id. */
    private static String datumId(String name) {
        return name.startsWith(PROPERTY_PREFIX) && name.endsWith("]")
                ? name.substring(PROPERTY_PREFIX.length(), name.length() - 1) : name;
    }

    /** Sets the datums of the id, matched ignoring case (the project names the basic components' datums in capitals). */
    private static boolean setDatum(Element e, String id, String value) {
        boolean changed = false;
        for (Element child : e.elements()) {
            if ("Datum".equals(child.getName()) && id.equalsIgnoreCase(child.attributeValue("ID"))) {
                if (!value.equals(child.getText())) {
                    child.setText(value);
                    changed = true;
                }
            } else {
                changed |= setDatum(child, id, value);
            }
        }
        return changed;
    }

    /** Replaces the template's placeholder of the same id with the one given, and saves the template. */
    public void savePlaceholderProperties(Placeholder placeholder, String templateVPath) {
        BusinessPage pages = mLiveSiteContext.getBusinessPage();
        Page template = pages.getPage(templateVPath, true);
        if (!template.getProperties().getPlaceholders().containsKey(placeholder.getId())) {
            throw new IllegalArgumentException("no placeholder " + placeholder.getId() + " on " + templateVPath);
        }
        template.getProperties().getPlaceholders().put(placeholder.getId(), placeholder);
        pages.updatePage(template, readSite(client(), templateVPath), false);
    }
}
