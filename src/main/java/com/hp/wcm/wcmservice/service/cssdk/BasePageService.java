/*
 * Reads and updates page and template metadata by combining the content store's files and extended
 * attributes with the business-page API reached through a LiveSiteContext. getBasePage builds the
 * page model: it validates its inputs, falls back to the predecessor file and staging vpaths when
 * the page file is a CSHole, fills the common file properties through getBasePageCSProperties, and
 * then copies the rendering properties onto it. updatePageProperties does the reverse. It applies
 * edits through checkAndUpdatePageProperties, saves the page once, updates the alias, records
 * tracking data and, for pages, may move the file and return a new id. The component, form,
 * placeholder and editor-configuration readers share one pattern: a hole is swapped for its
 * staging vpath, and a ".template" suffix decides between template and page lookups.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.exception.PageServiceException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AbstractPageAsset;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.PageTemplateComponent;
import com.hp.wcm.wcmservice.model.PageTemplatePlaceHolder;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.WCMPageEUForm;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.hp.wcm.wcmservice.utils.XMLUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.BusinessComponent;
import com.melvaza.livesite.business.BusinessComponentUpdater;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.experiencecenter.exception.ECException;
import com.melvaza.livesite.experiencecenter.impl.ECServiceImpl;
import com.melvaza.livesite.experiencecenter.model.ECRequest;
import com.melvaza.livesite.experiencecenter.service.ECService;
import com.melvaza.livesite.experiencecenter.utils.ECUtil;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.iw.servlet.preview.PreviewModes;
import com.melvaza.livesite.metadata.MetaTag;
import com.melvaza.livesite.metadata.PageMetaTag;
import com.melvaza.livesite.model.Resource;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.metadata.PageComponentInfo;
import com.melvaza.livesite.model.metadata.PageInfo;
import com.melvaza.livesite.model.page.BaseEUForm;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.PageEUForm;
import com.melvaza.livesite.model.page.PageProperties;
import com.melvaza.livesite.model.page.Placeholder;
import com.melvaza.livesite.model.rendering.Layout;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.runtime.controller.RuntimeController;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.ui.teamsite.g11n.fileops.FileOperation;
import com.melvaza.ui.teamsite.g11n.fileops.FileOperationFixUp;
import com.melvaza.ui.teamsite.g11n.fileops.FileOperationFixUpFactory;
import com.melvaza.ui.teamsite.g11n.fileops.FixUpResult;
import com.melvaza.wcm.service.blc.utils.VpathUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.jaxen.JaxenException;
import org.xml.sax.SAXException;

/**
 * Abstract base for the page and template services. Helpers such as getLiveSiteContext,
 * getSiteVPath, getUrlPrefixPath, getFilePredecessor, getCSProperties, getPublishProperties,
 * getSubmitProperties, getLiveSiteSeedDal and getGlobalProjectStagingVPath are not declared here,
 * so they come from StoreService or its ancestors.
 */
public abstract class BasePageService extends StoreService {

    /**
     * One XML reader per service instance, used to pull the description element and the Private
     * attribute out of the page and template files.
     */
    private XMLUtil xmlUtil = new XMLUtil();
    private static final Log LOGGER = LogFactory.getLog(BasePageService.class);

    /**
     * Returns the page model filled from the file (or its predecessor when the file is deleted)
     * and from the business-page properties. CSException is wrapped in TeamsiteServiceException,
     * and a null result from getBasePageCSProperties is rejected rather than returned.
     */
    public AbstractPageAsset getBasePage(CSClient csClient, CSVPath siteVPath, CSVPath pageVPath,
                                         LiveSiteContext lsContext, AbstractPageAsset aPage, CSFile pageCSFile) throws TeamsiteServiceException {


        // Validate parameters
        AbstractPageAsset page = null;
        // Only siteVPath, pageVPath and pageCSFile are checked. lsContext and aPage are
        // dereferenced below without a check, so callers must pass non-null values.
        if (siteVPath == null) {
            LOGGER.error("getBasePage: Site vpath input parameter is null.");
            throw new PageServiceException("Service.Parameters.Invalid.Error");
        }
        if (pageVPath == null) {
            LOGGER.error("getBasePage: Page vpath input parameter is null.");
            throw new PageServiceException("Service.Parameters.Invalid.Error");
        }
        if (pageCSFile == null) {
            LOGGER.error("getBasePage: Invalid page csfile input parameter: page file is null.");
            throw new PageServiceException("Service.Parameters.Invalid.Error");
        }
        try {
            BusinessPage businessPage = lsContext.getBusinessPage();
            Page lsPage = null;
            // The original file is kept in csfile because pageCSFile may be reassigned to the
            // predecessor below, and the deleted flag must reflect the file that was passed in.
            CSFile csfile = pageCSFile;
            // A CSHole marks a file deleted in the workarea. Its content is read from the
            // predecessor, and the business page is looked up under the staging vpaths, because
            // the workarea copy no longer exists.
            if (pageCSFile instanceof CSHole) {
                pageCSFile = getFilePredecessor(pageCSFile);
                String pageVPathStaging = VPathHelper.getInstance().getPageVpath(pageVPath);
                String siteVPathStaging = VPathHelper.getInstance().getSiteVpath(siteVPath);
                lsPage = businessPage.getPage(pageVPathStaging, siteVPathStaging, true);
            } else {
                lsPage = businessPage.getPage(pageVPath.toString(), siteVPath.toString(), true);
            }
            // This runs after the hole swap, so the CS properties, description and extended
            // attributes all come from the readable file rather than the hole.
            page = getBasePageCSProperties(csClient, aPage, pageCSFile);
            if (page == null) {
                LOGGER.error("getBasePageCSProperties() returned NULL");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }
            if (csfile instanceof CSHole) {
                page.setDeleted(true);
            } else {
                page.setDeleted(false);
            }
            // These casts require the file in use (the predecessor for a hole) to be a
            // CSSimpleFile; any other CSFile type fails with ClassCastException before any
            // properties are read.
            CSExtendedAttribute isECEnabled = ((CSSimpleFile) pageCSFile).getExtendedAttribute("isTracked");
            CSExtendedAttribute additionalAttributes = ((CSSimpleFile) pageCSFile).getExtendedAttribute("attributes");
            CSExtendedAttribute pageAlias = ((CSSimpleFile) pageCSFile).getExtendedAttribute("TeamSite/LiveSite/PageAlias");

            // The type check uses the caller's aPage, while the result is written to the returned
            // page. A "page" whose IsEstudio attribute is missing, or holds anything other than
            // "true" in any case, is reported as "legacy_page".
            if (aPage.getType().equals("page")) {
                CSExtendedAttribute lsEstudio = ((CSSimpleFile) pageCSFile).getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
                if (lsEstudio == null || !"true".equalsIgnoreCase(lsEstudio.getValue())) {
                    page.setType("legacy_page");
                }
            }
            Site site = lsContext.getBusinessSite().getSite(siteVPath.toString());
            PageProperties lsPageProperties = lsPage.getProperties();


            com.hp.wcm.wcmservice.model.PageProperties pageProperties = new com.hp.wcm.wcmservice.model.PageProperties();

            ObjectMapper mapper = new ObjectMapper();
            // convert JSON string to Map
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                if (additionalAttributes != null && additionalAttributes.getValue() != null) {
                    // The "attributes" extended attribute holds a JSON object. A parse failure is
                    // only logged, so the page still loads with an empty additional-attributes
                    // map.
                    map = mapper.readValue(additionalAttributes.getValue(), new TypeReference<Map<String, Object>>() {
                    });
                }
            } catch (IOException e) {
                LOGGER.error("error while retrieving the additional attributes" + e.getMessage());
            }

            // Getting the Page Properties from LiveSite API
            pageProperties.setTitle(lsPageProperties.getTitle());
            pageProperties.setDescription(lsPageProperties.getDescription());
            pageProperties.setAllowedContentType(lsPageProperties.getAllowedContentType());
            pageProperties.setPageAlias(lsPageProperties.getPageAlias());
            pageProperties.setEnableCanonicalUrl(lsPageProperties.getEnableCanonicalUrl());
            pageProperties.setBGColor(lsPageProperties.getBackgroundColor());
            pageProperties.setBackground(lsPageProperties.getBackgroundImageURL());
            pageProperties.setCenter(lsPageProperties.getCenter());
            pageProperties.setInheritPagePermalink(lsPageProperties.getInheritPagePermalink());
            pageProperties.setAllowPagePermalink(lsPageProperties.getAllowPermalink());
            pageProperties.setWidth(lsPageProperties.getPageWidth());
            pageProperties.setKeywords(lsPageProperties.getKeywords());
            pageProperties.setUrls(lsPageProperties.getUrls());
            pageProperties.setResources(Resource.getCombinedResources(site, lsPageProperties));
            pageProperties.setMetaTags(PageMetaTag.getCombinedMetaTags(site, lsPageProperties));
            pageProperties.setPreControllers(lsPageProperties.getPreControllers());
            pageProperties.setPostControllers(lsPageProperties.getPostControllers());
            // The flag is true only when the isTracked attribute exists and its value parses as
            // "true", ignoring case. For example, "TRUE" gives true, while "yes" or an absent
            // attribute give false.
            pageProperties.setIsECEnabled(isECEnabled != null && Boolean.parseBoolean(isECEnabled.getValue()));
            // The PageAlias extended attribute wins over the alias in the page properties,
            // overwriting the value set a few lines above whenever the attribute exists.
            if (pageAlias != null) {
                pageProperties.setPageAlias(pageAlias.getValue());
            }
            pageProperties.setAdditionalAttributes(map);


            // Get site layout configuration
            PageLayoutConfigInfo pageInfo = lsPageProperties.getPageLayoutConfigInfo();
            // The site's layout configuration is passed together with the page's before
            // includeUIFramework and the layout id are read, so the copied values are whatever
            // pageInfo holds after that call.
            PageLayoutConfigInfo.calcLayoutConfigInfo(site.getPageLayoutConfigInfo(), pageInfo);
            pageProperties.setIncludeUIFramework(pageInfo.getIncludeUIFramework());
            Layout currentPageLayout = Layout.getLayout(pageInfo.getLayoutId());
            pageProperties.setFrameWorkName(currentPageLayout.getFrameworkName());
            // Only the number of framework paths is exposed to the model, not the paths
            // themselves.
            pageProperties.setFrameWorkPathsLength(currentPageLayout.getFrameworkPath().size());
            pageProperties.setId(lsPage.getId());
            pageProperties.setVersion(lsPage.getVersion());
            page.setPageProperties(pageProperties);

        } catch (CSException e) {
            throw new TeamsiteServiceException(e);
        }
        return page;
    }

    /**
     * Fills each template in the given page of results with layout-derived properties from its
     * business page and returns the same response object, mutated in place.
     */
    public PaginationResponse<Template> getTemplatesWithPageProperties(LiveSiteContext lsContext,
                                                                       String siteVPath, PaginationResponse<Template> templates)
            throws TeamsiteServiceException {

        BusinessPage businessPage = lsContext.getBusinessPage();
        Page lsPage = null;
        lsContext.getBusinessSite().getSite(siteVPath);
        // Unlike getBasePage, no site layout configuration is combined here, and the layout id is
        // stored explicitly. Each template needs its vpath to resolve to a business page under
        // siteVPath.
        for (Template template : templates.getItems()) {
            lsPage = businessPage.getPage(template.getVPath(), siteVPath, true);
            PageProperties lsPageProperties = lsPage.getProperties();
            com.hp.wcm.wcmservice.model.PageProperties pageProperties = new com.hp.wcm.wcmservice.model.PageProperties();
            PageLayoutConfigInfo pageInfo = lsPageProperties.getPageLayoutConfigInfo();
            pageProperties.setIncludeUIFramework(pageInfo.getIncludeUIFramework());
            Layout currentPageLayout = Layout.getLayout(pageInfo.getLayoutId());
            pageProperties.setLayoutId(pageInfo.getLayoutId());
            pageProperties.setFrameWorkName(currentPageLayout.getFrameworkName());
            pageProperties.setFrameWorkPathsLength(currentPageLayout.getFrameworkPath().size());
            template.setPageProperties(pageProperties);
        }

        return templates;
    }


    /**
     * Fills id, preview path, description, private flag and submit properties on aPage, or returns
     * null when getCSProperties returns null. All checked failures surface as
     * TeamsiteServiceException with the "Service.Templates.Error" key, for pages as well.
     */
    public <T extends AbstractPageAsset> T getBasePageCSProperties(CSClient csClient, T aPage, CSFile file)
            throws TeamsiteServiceException {
        String vPath = null;
        try {
            aPage = getCSProperties(csClient, aPage, file);
            if (aPage == null) {
                return null;
            }
            // The extension is replaced in the file name to form the preview image name. It stays
            // ".template" for both template kinds and becomes ".page" for every other type.
            String fileExtension = ".template";
            if (aPage.getType().equals("template")) {
                // A template's id is its file name without extension, so "home.template" becomes
                // "home". A legacy template instead gets its encoded workarea-relative path, the
                // same encoding later used for moved page ids.
                aPage.setId(FilenameUtils.removeExtension(aPage.getName()));
            } else if (aPage.getType().equals("legacy_template")) {
                String templateId = VPathEncodeUtil.encode(aPage.getWorkareaRelativePath());
                aPage.setId(templateId);
            } else {
                aPage = (T) getPublishProperties(csClient, aPage, file);
                fileExtension = ".page";
            }

            // The preview path is the URL prefix, the parent folder vpath without server, a slash
            // and the file name with its extension swapped for ".png". For example, "about.page"
            // in "/x/sites" gives prefix + "/x/sites/about.png". String.replace changes every
            // occurrence of the extension in the name.
            StringBuffer buf = new StringBuffer();
            buf.append(getUrlPrefixPath());
            buf.append(file.getVPath().getParentPath().getPathNoServer().toString());
            buf.append("/");
            buf.append(file.getName().replace(fileExtension, ".png"));
            aPage.setPreviewPath(buf.toString());
            aPage.setPreviewable(true);

            // A readable file is parsed directly. A Private attribute that is present but not
            // "true" sets private to false, while an absent attribute leaves the flag as
            // getCSProperties set it.
            if (file instanceof CSSimpleFile) {
                aPage.setDescription(xmlUtil.findElementValue((CSSimpleFile) file, "Page/Description"));
                String isPrivate = xmlUtil.findAttributeValue((CSSimpleFile)file, "Page", "Private");
                if(isPrivate != null) {
                    aPage.setPrivate(Boolean.valueOf(isPrivate));
                }
            } else {
                // A non-simple file, such as a hole, has no content, so the newest predecessor is
                // parsed instead and the staging vpath is recorded. With no predecessors,
                // description, private flag and staging vpath are left unset.
                CSFileStatus[] preFileStatusArr = file.getPredecessors();
                if (preFileStatusArr.length >= 1) {
                    CSFileStatus preFileStatus = preFileStatusArr[0];
                    CSFile preFile = preFileStatus.getFile();
                    aPage.setDescription(xmlUtil.findElementValue((CSSimpleFile) preFile, "Page/Description"));
                    String isPrivate = xmlUtil.findAttributeValue((CSSimpleFile)preFile, "Page", "Private");
                    if(isPrivate != null) {
                        aPage.setPrivate(Boolean.valueOf(isPrivate));
                    }
                    aPage.setStagingFileVpath((VpathUtils.convertToStaging(new CSVPath(aPage.getVPath()))).toString());
                }
            }

            // Submit properties are applied last, after the type-specific id and publish
            // properties, and their result replaces aPage.
            aPage = getSubmitProperties(aPage, file);
        } catch (CSException e) {
            LOGGER.error("Failed to get templates.", e);
            throw new TeamsiteServiceException("Service.Templates.Error");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Failed to parse template file: " + vPath, e);
            throw new TeamsiteServiceException("Service.Templates.Error");
        } catch (JaxenException e) {
            LOGGER.error("Failed to parse template file: " + vPath, e);
            throw new TeamsiteServiceException("Service.Templates.Error");
        } catch (DocumentException e) {
            LOGGER.error("Failed to parse template file: " + vPath, e);
            throw new TeamsiteServiceException("Service.Templates.Error");
        } catch (SAXException e) {
            LOGGER.error("Failed to parse template file: " + vPath, e);
            throw new TeamsiteServiceException("Service.Templates.Error");
        }
        return aPage;
    }


    /**
     * Writes edited properties back to LiveSite, stores EC tracking data and, for pages whose path
     * changed, moves the file. Returns the page id, which is re-encoded from the new location
     * after a move; a CSException is logged and rethrown as a TeamsiteServiceException.
     */
    protected String updatePageProperties(CSClient csClient, String projectId, String siteId, String pageId, HttpServletRequest request, AbstractPageAsset page) {

        // Both the site lookup and the page lookup use the same site vpath, recomputed by
        // getSiteVPath for each call.
        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            ECServiceImpl impl = new ECServiceImpl(csClient);
            Site site = lsContext.getBusinessSite().getSite(getSiteVPath(csClient, projectId, siteId).toString());

            Page lsPage = businessPage.getPage(page.getVPath(), getSiteVPath(csClient, projectId, siteId).toString(), true);
            PageProperties lsPageProps = lsPage.getProperties();
            com.hp.wcm.wcmservice.model.PageProperties pageProperties = page.getPageProperties();

            // The alias is read from the file's extended attribute before any update, so the later
            // alias check compares the edited alias with what is stored on disk, not with the page
            // properties.
            CSSimpleFile file = (CSSimpleFile) lsContext.getCSClient().getFile(new CSVPath(lsPage.getVPath()));
            CSExtendedAttribute pageAliasAttr = file.getExtendedAttribute("TeamSite/LiveSite/PageAlias");
            String pageAlias = pageAliasAttr != null ? pageAliasAttr.getValue() : null;

            boolean changed = false;
            // A null description in the request means "leave unchanged"; only a non-null,
            // different value is copied.
            if (page.getDescription() != null && !page.getDescription().equals(lsPage.getDescription())) {
                lsPage.setDescription(page.getDescription());
                changed = true;
            }

            if(page.isPrivate() != lsPage.getIsPrivate()) {
                lsPage.setIsPrivate(page.isPrivate());
                changed = true;
            }

            // checkAndUpdatePageProperties mutates lsPageProps in place. The template flag only
            // matters for how meta tags and controllers are marked.
            if (checkAndUpdatePageProperties(csClient, projectId, pageProperties, lsPageProps, page.getType().equals("template"))) {
                lsPage.setProperties(lsPageProps);
                changed = true;

            }

            // All edits are saved in one pass, and only when something differed, so an unchanged
            // request performs no business-page write.
            if (changed) {
                businessPage.setPageProperties(lsPage, lsPage.getIsPrivate(), lsPageProps, site);
                businessPage.updatePage(lsPage, site, false);
            }


            // The alias is written through the site's "default.pagealias" file independently of
            // the changed flag. It only happens when the request carries a non-null alias that
            // differs from the stored attribute.
            if (pageProperties.getPageAlias() != null && !pageProperties.getPageAlias().equals(pageAlias)) {
                CSVPath pageAliasVPath = new CSVPath(site.getVPath() + "/" + "default.pagealias");
                businessPage.updatePageAlias(lsPage, site, pageProperties.getPageAlias(), pageAliasVPath);
            }

            CSVPath pageVPath = new CSVPath(page.getVPath());

            // The additional attributes are sent to tracking as a JSON string. If serialization
            // fails, an empty string is sent and the update goes on.
            Map map = pageProperties.getAdditionalAttributes();
            String addAttrJSON = "";
            ObjectMapper mapper = new ObjectMapper();

            // convert java object(HashMap) to JSON string
            try {
                addAttrJSON = mapper.writeValueAsString(map);
            } catch (JsonProcessingException e) {
                LOGGER.error("failed to add the additonal attributes for EC" + e.getMessage());
            }


            // The tracking record is keyed by the page's area-relative path and project, with the
            // locale taken from the page's extended attributes.
            ECRequest ecReq = new ECRequest();
            ecReq.setEnabled(pageProperties.getIsECEnabled());
            ecReq.setAttributes(addAttrJSON);
            ecReq.setCurrentVPath(page.getVPath());
            ecReq.setFileName(page.getName());
            ecReq.setPathId(pageVPath.getAreaRelativePath().toString());
            ecReq.setProjectId(projectId);
            ecReq.setSourceType("page");
            ecReq.setLocaleName(ECUtil.getLocaleNameFromEA(csClient, pageVPath));
            // A tracking failure is only logged, so the saved properties and alias stand even when
            // tracking data is not persisted.
            try {
            ((ECService) impl).persistTrackingInfo(ecReq);
            } catch (ECException e) {
                LOGGER.error("Unable to persist EC Tracking data",e);
            }

            // Only the "page" type can be relocated. Templates and legacy pages always keep the id
            // passed in.
            if (!page.getType().equals("page")){
                return pageId;
            } else {
                String path = ((com.hp.wcm.wcmservice.model.Page) page).getPath().trim();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("path: " + path);
                }
                // A blank requested path means the page stays where it is.
                if (!StringUtils.isNotEmpty(path)) {
                    return pageId;
                }

                String pageVpath = lsPage.getVPath();
                String sitesVpath = lsPage.getSiteVPath();
                CSVPath csvPath = new CSVPath(pageVpath);
                // The folder path is the page vpath with the site vpath prefix removed, so it can
                // be compared with the requested path, or the requested path plus file name.
                String folderPath = pageVpath.substring(sitesVpath.length());
                String pathWithFileName = path.concat("/").concat(page.getName());

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("page folder path: " + folderPath);
                    LOGGER.debug("pathWithFileName: " + pathWithFileName);
                }

                // The comparison ignores case. For a page at site + "/news/x.page", the folder
                // path is "/news/x.page", so a requested path "/news" (giving "/news/x.page")
                // leaves the page in place.
                if (pathWithFileName.equalsIgnoreCase(folderPath) || path.equalsIgnoreCase(folderPath)) {
                    return pageId;
                } else {
                    // The destination keeps everything after the first slash of the requested
                    // path. For example, "/archive" becomes site + "/archive", and the page file
                    // name is appended for the existence check.
                    String newPath = sitesVpath.concat("/").concat(
                            path.substring(path.indexOf('/') + 1));
                    LOGGER.debug("new path: " + newPath);

                    CSAreaRelativePath relativePath = new CSVPath(newPath)
                            .getAreaRelativePath();
                    CSVPath newFilePath = new CSVPath(newPath).concat(page.getName());
                    // An existing file at the destination aborts with "Service.Page.MoveError"
                    // before anything is moved.
                    if(csClient.getFile(newFilePath) != null) {
                        LOGGER.error("Page with same name exist in dest folder. Unable to move page template");
                        throw new TeamsiteServiceException("Service.Page.MoveError");
                    }
                    LOGGER.debug("relative path: " + relativePath.toString());
                    // The move takes the area-relative folder and is called with false as its
                    // second argument. The original vpath is kept in csvPath for the fix-up step.
                    csClient.getFile(csvPath).move(relativePath, false);
                    //Fix up the move file destination path as well
                    FileOperationFixUpFactory fOpsFac = FileOperationFixUpFactory.getInstance(csClient);
                    FileOperationFixUp fOps = fOpsFac.getFixUp(FileOperation.move);
                    FixUpResult result = fOps.fixUpFile(csvPath, newFilePath);
                    LOGGER.debug("RESULT : " + result.toString());
                    LOGGER.debug("page id before move: " + pageId);

                    // The returned id is the encoded area-relative path of the moved file, so
                    // callers must use it instead of the old id after a move.
                    pageId =  VPathEncodeUtil.encode(newFilePath.getAreaRelativePath().toString());
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.debug("file moved");
                        LOGGER.debug("new page id: " + pageId);
                    }
                }
            }
        } catch (CSException e) {
            LOGGER.error("Error updating " + page.getType(), e);
            throw new TeamsiteServiceException(e);
        }
        return pageId;
    }


    /**
     * Copies edited values onto the LiveSite properties and returns true when a change should be
     * saved.
     */
    protected boolean checkAndUpdatePageProperties(CSClient csClient, String projectId, com.hp.wcm.wcmservice.model.PageProperties pageProperties, PageProperties lsPageProps, boolean isTemplate) {
        // Each edited property is compared with the stored one and copied when it differs. The
        // method only reports a change; saving is left to the caller.
        boolean updated = false;

        if (pageProperties.getWidth() != lsPageProps.getPageWidth()) {
            lsPageProps.setPageWidth(pageProperties.getWidth());
            updated = true;
        }

        if (pageProperties.isCenter() != lsPageProps.getCenter()) {
            lsPageProps.setCenter(pageProperties.isCenter());
            updated = true;
        }

        // Background image and colour are copied whenever non-empty, even if equal to the stored
        // value, which counts as a change. An empty value never clears the stored one.
        if (StringUtils.isNotEmpty(pageProperties.getBackground())) {
            lsPageProps.setBackgroundImageURL(pageProperties.getBackground());
            updated = true;
        }
        if (StringUtils.isNotEmpty(pageProperties.getBGColor())) {
            lsPageProps.setBackgroundColor(pageProperties.getBGColor());
            updated = true;
        }
        // Description, keywords and URLs call equals on the edited value, so the request must
        // carry non-null values for them. Title uses the null-safe StringUtils.equals.
        if (!pageProperties.getDescription().equals(lsPageProps.getDescription())) {
            lsPageProps.setDescription(pageProperties.getDescription());
            updated = true;
        }
        if (!pageProperties.getKeywords().equals(lsPageProps.getKeywords())) {
            lsPageProps.setKeywords(pageProperties.getKeywords());
            updated = true;
        }
        if (!pageProperties.getUrls().equals(lsPageProps.getUrls())) {
            lsPageProps.setUrls(pageProperties.getUrls());
            updated = true;
        }
        if (!StringUtils.equals(pageProperties.getTitle(), lsPageProps.getTitle())) {
            lsPageProps.setTitle(pageProperties.getTitle());
            updated = true;
        }
        // A null includeUIFramework means "no change". A different value is written into the
        // page's layout config object and set back on the properties.
        if (pageProperties.getIncludeUIFramework() != null
                && !pageProperties.getIncludeUIFramework().equals(lsPageProps.getPageLayoutConfigInfo().getIncludeUIFramework())) {
            PageLayoutConfigInfo	lsPageLayoutConfigInfo = lsPageProps.getPageLayoutConfigInfo();
            lsPageLayoutConfigInfo.setIncludeUIFramework(pageProperties.getIncludeUIFramework());
            lsPageProps.setPageLayoutConfigInfo(lsPageLayoutConfigInfo);
            TemplateServiceImpl templateService = (TemplateServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.TEMPLATES);
            try {
                // Framework CSS is copied from the global site for every project except the one
                // named by estudioBlc.getGlobalProjectName(). If the copy throws CSException,
                // updated is not set here, so this change alone does not trigger a save.
                if (!projectId.equals(estudioBlc.getGlobalProjectName()))
                    templateService.copyFrameworkCssFromGlobalSite(csClient, projectId, lsPageLayoutConfigInfo.getLayoutId());
                updated = true;
            } catch (CSException e) {
                LOGGER.debug("Cannot Copy the CSS Frameworks :" + e.getMessage() + e.getCause());
            }
        }
        if (!pageProperties.getAllowedContentType().equals(lsPageProps.getAllowedContentType())) {
            lsPageProps.setAllowedContentType(pageProperties.getAllowedContentType());
            updated = true;
        }

        if (!pageProperties.getInheritPagePermalink().equals(lsPageProps.getInheritPagePermalink())) {
            lsPageProps.setInheritPagePermalink(pageProperties.getInheritPagePermalink());
            updated = true;
        }
        if (!pageProperties.getAllowPagePermalink().equals(lsPageProps.getAllowPermalink())) {
            lsPageProps.setAllowPermalink(pageProperties.getAllowPagePermalink());
            updated = true;
        }
        // For canonical URL and page alias, null means "no change"; only non-null differing values
        // are copied.
        if (pageProperties.getEnableCanonicalUrl() != null && !(pageProperties.getEnableCanonicalUrl().equals(lsPageProps.getEnableCanonicalUrl()))) {
            lsPageProps.setEnableCanonicalUrl(pageProperties.getEnableCanonicalUrl());
            updated = true;
        }
        if (pageProperties.getPageAlias() != null && !(pageProperties.getPageAlias().equals(lsPageProps.getPageAlias()))) {
            lsPageProps.setPageAlias(pageProperties.getPageAlias());
            updated = true;
        }
        // Meta tags arrive as deserialized JSON maps. When compareListObjects reports a
        // difference, the whole list is rebuilt as PageMetaTag objects and replaced; individual
        // tags are not merged.
        if (pageProperties.getMetaTags() != null) {
            List metaTags = pageProperties.getMetaTags();
            List metaTagsOnDisk = lsPageProps.getMetaTags();
            if (!compareListObjects(metaTags, metaTagsOnDisk)) {
                List<PageMetaTag> pageMetaTags = new ArrayList<PageMetaTag>();
                for (Object obj : metaTags) {
                    // Each element must be a LinkedHashMap, the form Jackson gives JSON objects
                    // inside an untyped list; any other element type fails the cast.
                    Map map = (LinkedHashMap) obj;
                    PageMetaTag tag = new PageMetaTag();
                    Boolean isSiteTag = false;
                    // Each flag accepts either a Boolean or a String. Strings go through
                    // Boolean.parseBoolean, so "TRUE" gives true, while "yes" or a missing key
                    // give false.
                    if (map.get("isSiteMetaTag") instanceof Boolean) {
                        isSiteTag = (Boolean) map.get("isSiteMetaTag");
                    } else {
                        isSiteTag = Boolean.parseBoolean((String) map.get("isSiteMetaTag"));
                    }
                    tag.setIsSiteMetaTag(isSiteTag);
                    tag.setContent((String) map.get("content"));
                    tag.setMetaTagName((String) map.get("metaTagName"));
                    tag.setMetaTagContent((String) map.get("metaTagContent"));
                    Boolean isHidden = false;
                    if (map.get("hidden") instanceof Boolean) {
                        isHidden = (Boolean) map.get("hidden");
                    } else {
                        isHidden = Boolean.parseBoolean((String) map.get("hidden"));
                    }
                    tag.setHidden(isHidden);
                    tag.setId((String) map.get("id"));
                    tag.setName((String) map.get("name"));
                    Boolean isRequired = false;
                    if (map.get("required") instanceof Boolean) {
                        isRequired = (Boolean) map.get("required");
                    } else {
                        isRequired = Boolean.parseBoolean((String) map.get("required"));
                    }
                    tag.setRequired(isRequired);
                    // A missing type defaults to the string meta tag type.
                    tag.setType(null != (String) map.get("type") ? (String) map.get("type") : MetaTag.MetaTagType.string.toString());
                    Boolean isXml = false;
                    if (map.get("xml") instanceof Boolean) {
                        isXml = (Boolean) map.get("xml");
                    } else {
                        isXml = Boolean.parseBoolean((String) map.get("xml"));
                    }
                    tag.setXml(isXml);
                    // When saving a template, every tag is marked as a template tag. For a page,
                    // the flag comes from the submitted map.
                    if (!isTemplate) {
                        Boolean isTemplateTag = false;
                        if (map.get("isTemplateMetaTag") instanceof Boolean) {
                            isTemplateTag = (Boolean) map.get("isTemplateMetaTag");
                        } else {
                            isTemplateTag = Boolean.parseBoolean((String) map.get("isTemplateMetaTag"));
                        }
                        tag.setIsTemplateMetaTag(isTemplateTag);
                    } else {
                        tag.setIsTemplateMetaTag(true);
                    }
                    pageMetaTags.add(tag);
                }
                lsPageProps.setMetaTags(pageMetaTags);
                updated = true;
            }
        }

        // Pre-controllers are rebuilt the same way as meta tags: the whole list is replaced when
        // it differs from the stored one.
        if (pageProperties.getPreControllers() != null) {
            List preControllers = pageProperties.getPreControllers();
            List preControllersOnDisk = lsPageProps.getPreControllers();
            if (!compareListObjects(preControllers, preControllersOnDisk)) {
                List<RuntimeController> controllers = new ArrayList<RuntimeController>();
                for (Object obj : preControllers) {
                    Map map = (LinkedHashMap) obj;
                    // Getters are not used as setters, and unknown keys are ignored, so extra
                    // fields sent with a controller map do not fail the conversion to
                    // RuntimeController.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS,false);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    RuntimeController controller = mapper.convertValue(map, RuntimeController.class);
                    if (!isTemplate) {
                        // A present isTemplateController value must already be a Boolean, as the
                        // cast allows no String. An absent value means false. Templates mark every
                        // controller as a template controller.
                        Boolean isTemplateController = null != map.get("isTemplateController") ? (Boolean) map.get("isTemplateController") : false;
                        controller.setIsTemplateController(isTemplateController);
                    } else {
                        controller.setIsTemplateController(true);
                    }
                    controllers.add(controller);
                }
                lsPageProps.setPreControllers(controllers);
                updated = true;
            }
        }

        // Post-controllers follow exactly the pre-controller rules above.
        if (pageProperties.getPostControllers() != null) {
            List postControllers = pageProperties.getPostControllers();
            List postControllersOnDisk = lsPageProps.getPostControllers();
            if (!compareListObjects(postControllers, postControllersOnDisk)) {
                List<RuntimeController> controllers = new ArrayList<RuntimeController>();
                for (Object obj : postControllers) {
                    Map map = (LinkedHashMap) obj;
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS,false);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    RuntimeController controller = mapper.convertValue(map, RuntimeController.class);
                    if (!isTemplate) {
                        Boolean isTemplateController = null != map.get("isTemplateController") ? (Boolean) map.get("isTemplateController") : false;
                        controller.setIsTemplateController(isTemplateController);
                    } else {
                        controller.setIsTemplateController(true);
                    }
                    controllers.add(controller);
                }
                lsPageProps.setPostControllers(controllers);
                updated = true;
            }
        }

        // Resources are converted with the same lenient mapper settings, but no template flag is
        // applied to them.
        if (pageProperties.getResources() != null) {
            List resources = pageProperties.getResources();
            List resourcesOnDisk = lsPageProps.getResources();
            if (!compareListObjects(resources, resourcesOnDisk)) {
                List<Resource> resourcesList = new ArrayList<Resource>();
                for (Object obj : resources) {
                    Map map = (LinkedHashMap) obj;
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS,false);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Resource resource = mapper.convertValue(map, Resource.class);
                    resourcesList.add(resource);
                }
                lsPageProps.setResources(resourcesList);
                updated = true;
            }
        }


        return updated;
    }

    /**
     * Two null lists count as equal. Otherwise the comparison is by size and then by element
     * equals in order, so the same elements in a different order count as different.
     */
    private boolean compareListObjects(List list1, List list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 != null && list2 != null) {
            if (list1.size() != list2.size()) {
                return false;
            }

            for (int i = 0; i < list1.size(); i++) {
                if (!list1.get(i).equals(list2.get(i))) {
                    LOGGER.debug("PageServiceImpl.compareListObjects: objects not equal");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the page's or template's components wrapped for the given variant, each flagged when
     * the component updater reports it out of date or needing prerender.
     */
    public List<PageTemplateComponent> getComponents(CSClient csClient, CSVPath pageVPath, String variantId,
                                                     HttpServletRequest request) throws CSException {
        LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
        BusinessPage businessPage = lsContext.getBusinessPage();
        Collection<PageComponent> pageComponents = null;
        CSFile pageCSFile = csClient.getFile(pageVPath);
        // A deleted workarea file is read through its staging vpath, and the ".template" check
        // that follows uses that swapped vpath.
        if (pageCSFile instanceof CSHole) {
            String pageVPathStaging = VPathHelper.getInstance().getPageVpath(pageVPath);
            pageVPath = new CSVPath(pageVPathStaging);
        }
        boolean isTemplate = pageVPath.toString().endsWith(".template");
        if (isTemplate) {
            pageComponents = businessPage.getTemplate(pageVPath.toString(), true).getComponents();
        } else {
            pageComponents = businessPage.getPage(pageVPath.toString(), true).getComponents();

        }
        List<PageTemplateComponent> pageTemplateComponents = new ArrayList<PageTemplateComponent>();

        // Components are indexed by id so the updater's reports can be matched. Reported ids with
        // no matching component are ignored, and a repeated id keeps only the last wrapper in the
        // index.
        Map<String, PageTemplateComponent> pageComponentMap = new HashMap<String, PageTemplateComponent>();
        for (PageComponent pageComponent : pageComponents) {
            PageTemplateComponent templateComponent = new PageTemplateComponent(pageComponent, variantId);
            pageTemplateComponents.add(templateComponent);
            pageComponentMap.put(templateComponent.getId(), templateComponent);
        }


        // The out-of-date check loads the item again through getPage, even when it was loaded as a
        // template above.
        BusinessComponentUpdater componentUpdater = lsContext.getBusinessComponentUpdater();
        Page page = businessPage.getPage(pageVPath.toString(), true);
        PageInfo pageInfo = componentUpdater.getOutofDateInfo(page);

        if (pageInfo.isNeedingComponentUpdate()) {
            List<PageComponentInfo> updatedComponents = pageInfo.getComponentsForUpdate();
            if (updatedComponents != null) {
                Iterator<PageComponentInfo> iterator = updatedComponents.iterator();
                while (iterator != null && iterator.hasNext()) {
                    PageComponentInfo pageComponentInfo = iterator.next();
                    String id = pageComponentInfo.getID();
                    PageTemplateComponent templateComponent = pageComponentMap.get(id);
                    if (templateComponent != null) {
                        templateComponent.setIsOutOfDate(true);
                    }
                }
            }
        }

        if (pageInfo.isNeedingComponentPrerender()) {
            List<PageComponentInfo> updatedComponents = pageInfo.getComponentsForPrerender();
            if (updatedComponents != null) {
                Iterator<PageComponentInfo> iterator = updatedComponents.iterator();
                while (iterator != null && iterator.hasNext()) {
                    PageComponentInfo pageComponentInfo = iterator.next();
                    String id = pageComponentInfo.getID();
                    PageTemplateComponent templateComponent = pageComponentMap.get(id);
                    if (templateComponent != null) {
                        // A component needing a summary prerender gets that flag and its prerender
                        // type, and not the plain prerender flag; the two are exclusive for each
                        // reported entry.
                        if (pageComponentInfo.isNeedingSummaryPrerender()) {
                            templateComponent.setNeedsSummaryPrerender(true);
                            templateComponent.setSummaryPrerenderType(pageComponentInfo.getSummaryPrerenderType());
                        } else {
                            templateComponent.setNeedsPrerender(true);
                        }
                    }
                }
            }
        }
        return pageTemplateComponents;
    }

    /**
     * Wraps each end-user form of the page or template and flags it out of date when its base form
     * is missing, or when the form says it needs an update against the current base form.
     */
    public List<WCMPageEUForm> getEUForms(CSClient csClient, CSVPath pageVPath, String projectId,
                                          HttpServletRequest request) throws CSException {
        LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
        BusinessPage businessPage = lsContext.getBusinessPage();
        CSFile pageCSFile = csClient.getFile(pageVPath);
        if (pageCSFile instanceof CSHole) {
            String pageVPathStaging = VPathHelper.getInstance().getPageVpath(pageVPath);
            pageVPath = new CSVPath(pageVPathStaging);
        }
        boolean isTemplate = pageVPath.toString().endsWith(".template");
        Collection<PageEUForm> pageForms = null;
        if (isTemplate) {
            pageForms = businessPage.getTemplate(pageVPath.toString(), true).getEUForms();
        } else {
            pageForms = businessPage.getPage(pageVPath.toString(), true).getEUForms();
        }
        List<WCMPageEUForm> pageEUForms = new ArrayList<WCMPageEUForm>();
        // The form wrapper is added to the result before the checks, so every form is returned;
        // the checks below only decide whether its out-of-date flag is set.
        for (PageEUForm pageEUForm : pageForms) {
            WCMPageEUForm wcmPageEUForm = new WCMPageEUForm(pageEUForm);
            pageEUForms.add(wcmPageEUForm);
            BusinessComponent businessComponent = lsContext.getBusinessComponent();
            boolean isGlobal = PageEUForm.FormScope.global.equals(pageEUForm.getScope());
            // Global-scope forms resolve their base form under the global project's staging area,
            // and all others under the staging area of the page's own project.
            String baseEUFormVPath = isGlobal ? getGlobalProjectStagingVPath()
                    .concat(pageEUForm.getBaseEUFormVpath()).toString(): VPathHelper.getInstance()
                    .getProjectStaginVpath(pageVPath)
                    .concat(pageEUForm.getBaseEUFormVpath()).toString();
            CSFile formFile = null;
            BaseEUForm baseEUForm = null;
            boolean matched = false;
            // A base form that exists is read directly. One reported as moved is read from its new
            // vpath, and otherwise baseEUForm stays null, which later marks the form out of date.
            if (businessComponent.euFormExists(baseEUFormVPath)) {
                formFile =  lsContext.getCSClient().getFile(new CSVPath(baseEUFormVPath));
                baseEUForm = businessComponent.getBaseEUForm(baseEUFormVPath, -1L);
            } else if (businessComponent.euFormMoved(baseEUFormVPath)) {
                String newVPath = businessComponent.getMovedEUFormVPath(baseEUFormVPath);
                formFile =  lsContext.getCSClient().getFile(new CSVPath(newVPath));
                baseEUForm = businessComponent.getBaseEUForm(newVPath, -1L);
            }
            if(baseEUForm != null && formFile != null) {
                // The base form's version is overwritten with the file's revision number, narrowed
                // to int, so needsUpdate compares against the stored revision.
                baseEUForm.setVersion((int)formFile.getRevisionNumber());
            }

            // On pages, only forms whose init component has template component id "0" can be
            // flagged. Forms on other components are skipped and left not out of date.
            if (!isTemplate) {
                String id = pageEUForm.getInitComponentId();
                Page page = businessPage.getPage(pageVPath.toString(), true);
                PageComponent pageComponent = page.getComponent(id);
                if (!pageComponent.getTemplateComponentID().equals("0")) {
                    continue;
                }
            }

            // An existing base form that does not need an update leaves the form not out of date.
            // A missing base form falls through and is flagged.
            if (baseEUForm != null && !pageEUForm.needsUpdate(baseEUForm)) {
                continue;
            }
            wcmPageEUForm.setIsOutOfDate(true);
        }
        return pageEUForms;
    }

    /**
     * Returns one wrapper per placeholder of the page, in the iteration order of the properties'
     * placeholder map.
     */
    public List<PageTemplatePlaceHolder> getPlaceHolders(CSClient csClient, CSVPath pageVPath,
                                                         HttpServletRequest request) throws CSException {
        LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
        BusinessPage businessPage = lsContext.getBusinessPage();
        CSFile pageCSFile = csClient.getFile(pageVPath);
        if (pageCSFile instanceof CSHole) {
            String pageVPathStaging = VPathHelper.getInstance().getPageVpath(pageVPath);
            pageVPath = new CSVPath(pageVPathStaging);
        }
        PageProperties pageProps = businessPage.getPage(pageVPath.toString(), true).getProperties();
        Map<String, Placeholder> placeHolderMap = pageProps.getPlaceholders();
        List<PageTemplatePlaceHolder> placeHolderList = new ArrayList<PageTemplatePlaceHolder>();
        for (Placeholder placeHolder : placeHolderMap.values()) {
            PageTemplatePlaceHolder ph = new PageTemplatePlaceHolder(placeHolder);
            placeHolderList.add(ph);
        }
        return placeHolderList;
    }

    /**
     * Groups the page's components by placeholder id, each flagged out of date when the component
     * updater lists its id for update.
     */
    public Map<String, List<PageTemplateComponent>> getPlaceHolderComponentMap(CSClient csClient, CSVPath pageVPath,
                                                                               HttpServletRequest request) throws CSException {
        LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
        BusinessPage businessPage = lsContext.getBusinessPage();
        CSFile pageCSFile = csClient.getFile(pageVPath);
        if (pageCSFile instanceof CSHole) {
            String pageVPathStaging = VPathHelper.getInstance().getPageVpath(pageVPath);
            pageVPath = new CSVPath(pageVPathStaging);
        }
        Map<Placeholder, List<PageComponent>> placeHolderComponentMap = businessPage
                .getComponentPlaceHolderMap(pageVPath.toString());
        Map<String, List<PageTemplateComponent>> toReturn = new HashMap<String, List<PageTemplateComponent>>();

        BusinessComponentUpdater componentUpdater = lsContext.getBusinessComponentUpdater();
        Page page = businessPage.getPage(pageVPath.toString(), true);
        PageInfo pageInfo = componentUpdater.getOutofDateInfo(page);
        // Ids needing an update are collected into a map first, so each component's flag is a
        // single lookup instead of a scan of the list.
        Map<String, PageComponentInfo> updatedComponentMap = new HashMap<String, PageComponentInfo>();
        if (pageInfo.isNeedingComponentUpdate()) {
            List<PageComponentInfo> updatedComponents = pageInfo.getComponentsForUpdate();
            Iterator<PageComponentInfo> updatedCompIterator = updatedComponents.iterator();
            while (updatedCompIterator.hasNext()) {
                PageComponentInfo updatedComp = updatedCompIterator.next();
                updatedComponentMap.put(updatedComp.getID(), updatedComp);
            }
        }

        // Placeholders are keyed by their id in the result. The components are wrapped without a
        // variant id, unlike in getComponents.
        for (Placeholder ph : placeHolderComponentMap.keySet()) {
            List<PageTemplateComponent> listOfComponents = new ArrayList<PageTemplateComponent>();
            for (PageComponent comp : placeHolderComponentMap.get(ph)) {
                PageTemplateComponent convertedComponent = new PageTemplateComponent(comp);
                convertedComponent.setIsOutOfDate(updatedComponentMap.containsKey(comp.getId()));
                listOfComponents.add(convertedComponent);
            }
            toReturn.put(ph.getId(), listOfComponents);
        }
        return toReturn;
    }

    /**
     * Builds a LiveSiteContext for the request and delegates to the overload that takes a context.
     */
    public EditorConfiguration getEditorConfiguration(CSClient csClient, CSVPath pageVPath, CSVPath siteVPath,
                                                      HttpServletRequest request) throws CSException {
        LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

        return getEditorConfiguration(csClient, pageVPath, siteVPath, lsContext);
    }

    /**
     * Builds the editor's URLs and vpaths. For a deleted workarea file, both page and site vpaths
     * are switched to staging, and only pages get a page id.
     */
    protected EditorConfiguration getEditorConfiguration(CSClient csClient, CSVPath pageVPath, CSVPath siteVPath,
                                                         LiveSiteContext lsContext) throws CSException {

        // The site is resolved from the vpath as passed in, before any staging swap below.
        Site site = lsContext.getBusinessSite().getSite(siteVPath.toString());
        CSFile pageCSFile = csClient.getFile(pageVPath);
        if (pageCSFile instanceof CSHole) {
            String pageVPathStaging = VPathHelper.getInstance().getPageVpath(pageVPath);
            pageVPath = new CSVPath(pageVPathStaging);
            String siteVPathStaging = VPathHelper.getInstance().getSiteVpath(siteVPath);
            siteVPath = new CSVPath(siteVPathStaging);
        }
        String pageUrl = null;
        String pageEditUrl = null;
        // Templates are seeded in the template preview modes and pages in the page modes; both
        // view and edit URLs use the same seeding call with false as the last argument.
        boolean isTemplate = pageVPath.toString().endsWith(".template");
        if (isTemplate) {
            pageUrl = getLiveSiteSeedDal().seed(lsContext, site, pageVPath.toString(), PreviewModes.TEMPLATE, false);
            pageEditUrl = getLiveSiteSeedDal().seed(lsContext, site, pageVPath.toString(), PreviewModes.TEMPLATE_EDIT,
                    false);
        } else {
            pageUrl = getLiveSiteSeedDal().seed(lsContext, site, pageVPath.toString(), PreviewModes.PAGE, false);
            pageEditUrl = getLiveSiteSeedDal().seed(lsContext, site, pageVPath.toString(), PreviewModes.PAGE_EDIT,
                    false);
        }
        EditorConfiguration editorConfig = new EditorConfiguration();
        // The component URL prefix is always seeded in page-edit mode, even for templates. For
        // example, a seed ending ".../home.page.seed" becomes ".../home.page/".
        String componentUrlPrefix = getLiveSiteSeedDal().seed(lsContext, site, pageVPath.toString(),
                PreviewModes.PAGE_EDIT, false);
        // remove the trailing .seed, and add a slash
        if (StringUtils.endsWithIgnoreCase(componentUrlPrefix, ".seed")) {
            componentUrlPrefix = new String(componentUrlPrefix.substring(0,
                    componentUrlPrefix.length() - ".seed".length())).concat("/");
        }
        editorConfig.setComponentUrlPrefix(componentUrlPrefix);
        editorConfig.setPageTemplateVpath(pageVPath.toString());
        editorConfig.setSiteVpath(siteVPath.toString());
        editorConfig.setPageTemplateUrl(pageUrl);
        editorConfig.setPageTemplateEditUrl(pageEditUrl);
        // Area vpath without the host, behind the URL prefix
        editorConfig.setAreaVpath(getUrlPrefixPath() + VPathUtils.removeHost(pageVPath.getArea()));

        // Only pages have a business page id to report; templates leave livesiteId unset.
        if (!isTemplate) {
            Page page = lsContext.getBusinessPage().getPage(pageVPath.toString(), siteVPath.toString(), true);
            editorConfig.setLivesiteId(page.getId());
        }
        return editorConfig;
    }
}
