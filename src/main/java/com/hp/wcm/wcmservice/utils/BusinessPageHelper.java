/*
 * Wraps the platform's page services for one request context: it creates pages, can attach them to
 * a site-map node, adds or replaces components, and persists edits. Component changes are made on
 * the loaded page, written out with the inherited writePage, and then committed through an
 * updatePage call. The path overload of updatePage reads the session's temporary page file. The
 * page overload locks the stored file, writes its XML, checksum and attributes, and deletes that
 * temporary file.
 */
package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.model.PageForm;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.BaseBusiness;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.business.BusinessSiteMap;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.common.security.Checksum;
import com.melvaza.livesite.common.util.UniqueIDGenerator;
import com.melvaza.livesite.file.WorkingDirectory;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Preferences;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.ContainerProperties;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.PageConverter;
import com.melvaza.livesite.model.util.TempPage;
import com.melvaza.livesite.util.NodeHelper;

import java.io.IOException;
import java.util.Collection;

public class BusinessPageHelper extends BaseBusiness {

	// -----------------------------------------------------------------------------

	static public BusinessPageHelper getInstance(LiveSiteContext a_context) {
		// Returns a new helper on each call, bound to the given context; nothing is cached between
		// calls.
		return new BusinessPageHelper(a_context);
	}

	// -----------------------------------------------------------------------------

	protected BusinessPageHelper(final LiveSiteContext a_context) {
		super(a_context);
	}

	// -----------------------------------------------------------------------------

	public Page createPage(PageForm pageForm) throws BusinessException {
		Page page = null;
		final BusinessPage businessPageIfc = mLiveSiteContext.getBusinessPage();

		// The site is resolved from the form's site path before insertion, and everything after
		// this uses the returned page's path rather than the form's.
		page = businessPageIfc.insertPage(pageForm.getName(), pageForm.getPageLayoutConfigInfo(), pageForm.getVpath(),
				mLiveSiteContext.getBusinessSite().getSite(pageForm.getSiteVpath()), pageForm.isTemplate(), pageForm.isPrivate(),
				pageForm.getTemplateVpaths(), pageForm.isBreakTemplateLinkage(), true);
		// Site-map linking happens only when a node id is given; null and the empty string both
		// skip it.
		if (pageForm.getNodeId() != null && !"".equals(pageForm.getNodeId())) {
			BusinessSiteMap bizSiteMap = mLiveSiteContext.getBusinessSiteMap();
			bizSiteMap.applyPage(page.getVPath(),pageForm.getNodeId());		
		}
		// Writes the inserted page's path back into the form so the caller can read it after the
		// call.
		pageForm.setVpath(page.getVPath());
		return page;
	}

	public Page getPage(String pageVPath) {

		BusinessPage businessPageIfc = mLiveSiteContext.getBusinessPage();
		return businessPageIfc.getPage(pageVPath);
	}

	// -----------------------------------------------------------------------------

	public void addComponent(final String pageVPath, final PageComponent pageComponent) throws BusinessException, IOException {

		// Uses z-index 0, no fixed area id and index -1, which the full overload treats as "append
		// at the end of the area".
		addComponent(pageVPath, pageComponent, 0, null, -1);
	}

	// -----------------------------------------------------------------------------

	public void addComponent(final String pageVPath, final PageComponent pageComponent, final int zIndex, final String fixedLayoutAreaId,
			final int fixedLayoutAreaIndex) throws BusinessException, IOException {

		final BusinessPage businessPage = mLiveSiteContext.getBusinessPage();
		final Page page = businessPage.getPage(pageVPath);

		final ContainerProperties containerProperties = pageComponent.getContainerProperties();

		// Fixed-layout pages place components by area and by index inside that area; other pages
		// use only the z-index, and the area arguments are ignored.
		if (page.hasFixedLayout()) {
			final Collection<PageComponent> components = page.getComponentsInFixedArea(fixedLayoutAreaId);

			int fixedLayoutAreaIndex_ = fixedLayoutAreaIndex;
			// -1 means append: if the area already holds 3 components, the new one gets index 3.
			if (fixedLayoutAreaIndex_ == -1) {
				fixedLayoutAreaIndex_ = components.size();
			}
			containerProperties.setFixedLayoutAreaId(fixedLayoutAreaId);
			containerProperties.setFixedLayoutAreaIndex(fixedLayoutAreaIndex_);
			assert page.contiguousComponentIndices(fixedLayoutAreaId) : "Component indices must be contiguous";
		} else {
			containerProperties.setZIndex(zIndex);
		}

		// Any id already on the component is overwritten with a newly generated one, and the "add"
		// action below refers to that new id.
		pageComponent.setId(UniqueIDGenerator.newStringID10());
		pageComponent.setSelectedSkin(pageComponent.getDefaultStylesheet().getSkinName());

		page.putPageComponent(pageComponent);

		page.setAction("add", pageComponent.getId());

		writePage(page);

		// Commits the change; passing false for the import flag means that a template page also
		// updates the preview preference.
		updatePage(pageVPath, false);
	}

	// -----------------------------------------------------------------------------

	/**
	 * Updates the page identified by vPath with the state information
	 * contained in its 'temporary page file'.
	 * 
	 * @param vPath
	 *            the virtual path
	 * @param isImport
	 *            true for a file import, false for a normal edit
	 * @exception BusinessException
	 *                if the page cannot be updated
	 */

	public void updatePage(final String vPath, boolean isImport) throws BusinessException {
		try {
			final BusinessSite businessSite = mLiveSiteContext.getBusinessSite();

			final WorkingDirectory workDir = WorkingDirectory.getInstance();
			final CSClient client = mLiveSiteContext.getCSClient();

			// Reads the temporary page for the current client at this path; it supplies both the
			// page state and the path of the site the page belongs to.
			final TempPage tp = workDir.readTempPage(client, new CSVPath(vPath), vPath);

			final Page page = tp.getPage(vPath);
			final Site site = businessSite.getSite(tp.getSiteVpath());

			updatePage(page, site, isImport);
		} catch (BusinessException be) {
			// Business errors pass through unchanged so their codes survive; any other failure is
			// wrapped with code -1.
			throw be;
		} catch (Exception e) {
			throw new BusinessException(-1, "failed to update page", e);
		}
	}

	// -----------------------------------------------------------------------------

	/**
	 * Update page and persist it.
	 * 
	 * @param page
	 *            the page
	 * @param site
	 *            the site that contains the page
	 * @param isImport
	 *            true if this is a file import
	 * @exception BusinessException
	 *                if the page cannot be updated
	 */

	public void updatePage(Page page, Site site, boolean isImport) throws BusinessException {
		final BusinessPage businessPage = mLiveSiteContext.getBusinessPage();
		try {
			assert page.isStateLegal() : "Can only persist valid pages.";

			// Marks the following steps as one composite edit; the finally block clears it on
			// every exit, including the lock-conflict throw.
			mLiveSiteContext.setCompositeOperation("iw.livesite.edit.page");

			// force a lock on the file so that it can be modified;
			// if it is already locked, it must be locked by us

			final CSClient csClient = mLiveSiteContext.getCSClient();

			final CSSimpleFile file = (CSSimpleFile) csClient.getFile(new CSVPath(page.getVPath()));

			// An unlocked file is locked for editing, and a file the current user already holds is
			// unlocked and relocked. A lock held by anyone else aborts with code 15 before
			// anything is written.
			if (!file.isLocked()) {
				
				file.lock("edited");
				
			} else {
				
				final CSUser lockOwner = file.getLockOwner();
				final CSUser currentUser = csClient.getCurrentUser();
				
				if (!currentUser.equals(lockOwner)) {
					
					throw new BusinessException(15, "file is locked by another user [" + lockOwner + "] " + file.getVPath().toString());
				}

				file.unlock();
				file.lock("edited");
			}

			// Stores the private and collision flags as the strings "true" or "false".
			NodeHelper.setStringEA(file, "TeamSite/LiveSite/Private", Boolean.toString(page.getIsPrivate()));
			NodeHelper.setStringEA(file, "TeamSite/LiveSite/PageCollisions", Boolean.toString(page.hasCollisions()));

			// ----------------------------------------------------------------------
			// serialize the page as XML
			// checksum the XML
			// write the XML to the page file
			// ----------------------------------------------------------------------

			final String xml = PageConverter.convertPageToXML(page);
			// The checksum is taken from the exact XML string written next, so the stored
			// attribute matches the file's content.
			final String checksum = Checksum.getChecksum(xml);

			NodeHelper.setStringEA(file, "TeamSite/LiveSite/Checksum", checksum);
			NodeHelper.writeFileData(file, xml);

			// ----------------------------------------------------------------------
			// set the preview preference in case we are editing a template
			// ----------------------------------------------------------------------

			if (page.getIsTemplate() && !isImport) {
				// For a template edited outside an import, this site is recorded in the session
				// preferences as the template's preview site, and the preferences are then saved.
				final Preferences preferences = mLiveSiteContext.getSession().getPreferences();
				preferences.setPreviewSiteVPath(page.getVPath(), site.getVPath());
				mLiveSiteContext.getBusinessPreferences().updatePreferences(preferences);
			}

			// ----------------------------------------------------------------------
			// Update the EAs of the page
			// ----------------------------------------------------------------------

			businessPage.updatePageAttributes(page, site, file);

			// ----------------------------------------------------------------------
			// destroy the temporary page XML file
			// ----------------------------------------------------------------------

			final WorkingDirectory workingDirectory = WorkingDirectory.getInstance();

			final String sessionID = csClient.getContext().getSessionString();
			final CSVPath vpath = new CSVPath(page.getVPath());

			// Deletes this session's temporary file for the page while holding the session
			// object's monitor, so the deletion does not overlap other code synchronized on that
			// session.
			synchronized (mLiveSiteContext.getSession()) {
				
				workingDirectory.deleteTempPage(sessionID, vpath);
			}

		} catch (BusinessException be) {
			
			throw be;
			
		} catch (Exception e) {
			
			throw new BusinessException(-1, "failed to update page", e);
		}
		finally {
		mLiveSiteContext.clearCompositeOperation();
		}
	}

	// -----------------------------------------------------------------------------

	public void updateComponent(final String pageVPath, PageComponent pageComponent) throws BusinessException, IOException {

		final BusinessPage businessPage = mLiveSiteContext.getBusinessPage();
		final Page page = businessPage.getPage(pageVPath);

		// The component goes into the page as it is; no new id is generated, so the "edit" action
		// below refers to the component's existing id.
		page.putPageComponent(pageComponent);

		// Unlike addComponent, this commit goes through the page service's own updatePage, and the
		// edit action is set only after that call.
		writePage(page);

		businessPage.updatePage(pageVPath, false);

		page.setAction("edit", pageComponent.getId());

	}

	// -----------------------------------------------------------------------------
}
