/*
 * Builds a view of a page component from a PageComponent: its id, display name, lock and
 * lock-changed flags, whether it is the page module's init component or the page's getEUForm has
 * an entry for it, and its exposed properties split into DataDatum and DataGroup lists. Both
 * constructors that take a PageComponent copy the flags first. They then pick a ComponentData (the
 * default data, or a variant's data in the two-argument form), skip OptimizedGroup properties and
 * file the rest under the key "0". The data getters read only that key, pageId decides
 * isTemplateComponent, and toString dumps the state.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.page.ComponentData;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.property.BaseProperty;
import com.melvaza.livesite.model.property.OptimizedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PageTemplateComponent {

	private String id;
	/**
	 * "0" means no page id, and isTemplateComponent returns false only while pageId equals "0".
	 */
	private String pageId="0";
	private boolean canBeActive = true;
	private String displayName="";
	/**
	 * Both maps are keyed by String, but the constructors write and the getters read only the key
	 * "0"; subclasses can reach these protected maps directly.
	 */
	protected Map<String, List<DataDatum>> dataDatumMap = new HashMap<String, List<DataDatum>>();
	protected Map<String, List<DataGroup>> dataGroupMap = new HashMap<String, List<DataGroup>>();
	/**
	 * Defaults to "0" and changes only through setTemplateComponentID.
	 */
	protected String templateComponentID="0";
	private boolean isContainerPropertiesLocked = false;
	private boolean isContainerPropertiesLockedChanged = false;

	private boolean isPropertiesLocked = false;
	private boolean isPropertiesLockedChanged = false;

	private boolean isDataLocked = false;
	private boolean isDataLockedChanged = false;
	/**
	 * isOutOfDate, needsPrerender, needsSummaryPrerender and summaryPrerenderType are not taken
	 * from the PageComponent; they keep their defaults until their setters run.
	 */
	private boolean isOutOfDate = false;

	private boolean isModuleComponent = false;
	private boolean isEUFormComponent = false;
	private boolean needsPrerender = false;
	private boolean needsSummaryPrerender = false;
	private String summaryPrerenderType;

	/**
	 * Leaves both data maps empty, so getDataDatums and getDataGroups return null until other code
	 * fills the key "0".
	 */
	public PageTemplateComponent() {
		super();
	}

	public PageTemplateComponent(PageComponent pageComponent) {
		initializeInstanceVariables(pageComponent);

		ComponentData componentData = pageComponent.getData();
		// With no ComponentData the maps stay empty, and the data getters return null rather than
		// empty lists.
		if (componentData != null) {
			List<BaseProperty> properties = componentData.getExposedProperties();

			List<DataDatum> dataDatums = new ArrayList<DataDatum>();
			List<DataGroup> dataGroups = new ArrayList<DataGroup>();

			// Example: exposed properties consisting of a text field, a "Group" and an
			// OptimizedGroup give one DataDatum and one DataGroup.
			for (BaseProperty baseProperty : properties) {
				// This check runs before the type test, so an OptimizedGroup is skipped even if
				// its type is "Group".
				if (baseProperty instanceof OptimizedGroup) {
					continue;
				}
				// An exact, case-sensitive match; any other type string, such as "group", becomes
				// a DataDatum.
				if (baseProperty.getType().equals("Group")) {
					DataGroup dataGroup = new DataGroup(baseProperty);
					dataGroups.add(dataGroup);
				} else {
					DataDatum dataDatum = new DataDatum(baseProperty);
					dataDatums.add(dataDatum);
				}
			}

			// put replaces any lists already stored under "0".
			dataDatumMap.put("0", dataDatums);
			dataGroupMap.put("0", dataGroups);
		}
	}

	// Uses the given variant's data when present, otherwise the component's default data.
	public PageTemplateComponent(PageComponent pageComponent, String userVariant) {

		initializeInstanceVariables(pageComponent);

		ComponentData componentData = null;

		// The variant's data wins only when userVariant is non-empty and getVariantData returns
		// non-null. For example, a null or "" variant, or a variant with no data, falls back to
		// getData().
		if (StringUtils.isNotEmpty(userVariant) && pageComponent.getVariantData(userVariant) != null) {
			componentData = pageComponent.getVariantData(userVariant);
		} else
			componentData = pageComponent.getData();
		// As in the one-argument constructor, null data leaves both maps empty.
		if (componentData != null) {
			List<BaseProperty> properties = componentData.getExposedProperties();

			List<DataDatum> dataDatums = new ArrayList<DataDatum>();
			List<DataGroup> dataGroups = new ArrayList<DataGroup>();

			for (BaseProperty baseProperty : properties) {
				if (baseProperty instanceof OptimizedGroup) {
					continue;
				}
				if (baseProperty.getType().equals("Group")) {
					DataGroup dataGroup = new DataGroup(baseProperty);
					dataGroups.add(dataGroup);
				} else {
					DataDatum dataDatum = new DataDatum(baseProperty);
					dataDatums.add(dataDatum);
				}
			}

			dataDatumMap.put("0", dataDatums);
			dataGroupMap.put("0", dataGroups);
		}
	}

	/**
	 * Shared by both PageComponent constructors and run before the data is read; it calls
	 * getPage() on the component, so the component must be attached to a page.
	 */
	private void initializeInstanceVariables(PageComponent pageComponent) {
		this.id = pageComponent.getId();
		this.canBeActive = pageComponent.getCanBeActive();
		this.displayName = pageComponent.getDisplayName();
		this.isContainerPropertiesLocked = pageComponent.getIsContainerPropertiesLocked();
		this.isContainerPropertiesLockedChanged = pageComponent.isContainerPropertiesLockedChanged();
		this.isPropertiesLocked = pageComponent.isPropertiesLocked();
		this.isPropertiesLockedChanged = pageComponent.isPropertiesLockedChanged();
		this.isDataLocked = pageComponent.getIsDataLocked();
		this.isDataLockedChanged = pageComponent.isDataLockedChanged();
		// True only when the page has a module and that module's init component id equals this
		// component's id; this.id must already be set, which is why it is assigned first.
		this.isModuleComponent = pageComponent.getPage().getModule() != null
				&& pageComponent.getPage().getModule().getInitComponentId().equals(this.id);
		// True when the page's getEUForm returns non-null for this id.
		this.isEUFormComponent = pageComponent.getPage().getEUForm(this.id) != null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns false for "0" and true for any other value, including null, because calling
	 * "0".equals avoids dereferencing a null pageId.
	 */
	public boolean isTemplateComponent() {
		if ("0".equals(pageId)) {
			return false;
		} else
			return true;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setCanBeActive(boolean canBeActive) {
		this.canBeActive = canBeActive;
	}

	public boolean getCanBeActive() {
		return canBeActive;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTemplateComponentID() {
		return templateComponentID;
	}

	public void setTemplateComponentID(String templateComponentID) {
		this.templateComponentID = templateComponentID;
	}

	/**
	 * Returns the stored list itself, or null when nothing was put under "0".
	 */
	public List<DataDatum> getDataDatums() {
		return dataDatumMap.get("0");
	}

	public List<DataGroup> getDataGroups() {
		return dataGroupMap.get("0");
	}

	public boolean isContainerPropertiesLocked() {
		return isContainerPropertiesLocked;
	}

	public void setIsContainerPropertiesLocked(boolean isContainerPropertiesLocked) {
		this.isContainerPropertiesLocked = isContainerPropertiesLocked;
	}

	public boolean isContainerPropertiesLockedChanged() {
		return isContainerPropertiesLockedChanged;
	}

	public void setIsContainerPropertiesLockedChanged(boolean isContainerPropertiesLockedChanged) {
		this.isContainerPropertiesLockedChanged = isContainerPropertiesLockedChanged;
	}

	public boolean isDataLocked() {
		return isDataLocked;
	}

	public void setIsDataLocked(boolean isDataLocked) {
		this.isDataLocked = isDataLocked;
	}

	public boolean isDataLockedChanged() {
		return isDataLockedChanged;
	}

	public void setIsDataLockedChanged(boolean isDataLockedChanged) {
		this.isDataLockedChanged = isDataLockedChanged;
	}

	public boolean isPropertiesLocked() {
		return isPropertiesLocked;
	}

	public void setIsPropertiesLocked(boolean isPropertiesLocked) {
		this.isPropertiesLocked = isPropertiesLocked;
	}

	public boolean isPropertiesLockedChanged() {
		return isPropertiesLockedChanged;
	}

	public void setIsPropertiesLockedChanged(boolean isPropertiesLockedChanged) {
		this.isPropertiesLockedChanged = isPropertiesLockedChanged;
	}

	public boolean isOutOfDate() {
		return isOutOfDate;
	}

	public void setIsOutOfDate(boolean isOutOfDate) {
		this.isOutOfDate = isOutOfDate;
	}

	public boolean isModuleComponent() {
		return isModuleComponent;
	}

	public void setIsModuleComponent(boolean isModuleComponent) {
		this.isModuleComponent = isModuleComponent;
	}

	public boolean isEUFormComponent() {
		return isEUFormComponent;
	}

	public void setIsEUFormComponent(boolean isEUFormComponent) {
		this.isEUFormComponent = isEUFormComponent;
	}

	public boolean getNeedsPrerender() {
		return needsPrerender;
	}

	public void setNeedsPrerender(boolean needsPrerender) {
		this.needsPrerender = needsPrerender;
	}

	public boolean getNeedsSummaryPrerender() {
		return needsSummaryPrerender;
	}

	public void setNeedsSummaryPrerender(boolean needsSummaryPrerender) {
		this.needsSummaryPrerender = needsSummaryPrerender;
	}

	public String getSummaryPrerenderType() {
		return summaryPrerenderType;
	}

	public void setSummaryPrerenderType(String summaryPrerenderType) {
		this.summaryPrerenderType = summaryPrerenderType;
	}

	/**
	 * Starts with Object's toString from super, then appends the lock and component flags; when
	 * justHead is false it also appends the whole dataDatumMap between star rules. dataGroupMap is
	 * never included.
	 */
	public String toString(boolean justHead) {
		StringBuffer buff = new StringBuffer();
		buff.append(super.toString());
		buff.append("mCanBeActive=[" + canBeActive + "]\r\n");
		buff.append("mDisplayName=[" + displayName + "]\r\n");
		buff.append("mDefaultStylesheet id=[");
		buff.append("mIsContainerPropertiesLocked {" + isContainerPropertiesLocked + "}\n");
		buff.append("mIsContainerPropertiesLockedChanged {" + isContainerPropertiesLockedChanged + "}\n");

		buff.append("mIsDataLocked {" + isDataLocked + "}\n");
		buff.append("mIsDataLockedChanged {" + isDataLockedChanged + "}\n");

		buff.append("mIsPropertiesLocked {" + isPropertiesLocked + "}\n");
		buff.append("mIsPropertiesLockedChanged {" + isPropertiesLockedChanged + "}\n");
		buff.append("mIsModuleComponent {" + isModuleComponent + "}\n");
		buff.append("mIsEUFormComponent {" + isEUFormComponent + "}\n");
		buff.append("mNeedsPrerender {" + needsPrerender + "}\n");
		buff.append("]\r\n");
		if (!justHead) {
			buff.append("******************************************************************\r\n");
			buff.append("******************************************************************\r\n");
			buff.append("dataDatums\n" + dataDatumMap + "\r\n");
			buff.append("******************************************************************\r\n");
			buff.append("******************************************************************\r\n");
		}
		return buff.toString();
	}

	/**
	 * Delegates with justHead false, so the default string always includes the data dump.
	 */
	@Override
	public String toString() {
		return toString(false);
	}
}
