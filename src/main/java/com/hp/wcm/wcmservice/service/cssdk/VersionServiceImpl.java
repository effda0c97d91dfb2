/*
 * Lists a file's revisions, reverts a file to one of them, and sets a file's work-area privacy
 * flag in the content store. Every public operation first resolves the target vpath the same way.
 * For project id "legacy_template" (in any case) the decoded file id is already a full vpath;
 * otherwise it is appended to the project's work-area vpath from getWorkAreaVPath. getVersions
 * walks the whole revision history and turns each entry into a Version through
 * getDeletedRevisionFileInfo or getRevisionFileInfo, and the latter also works out type, category
 * and preview URL. Store failures are logged and rethrown as TeamsiteServiceException with a
 * message key, while ProjectNotFoundException is rethrown unchanged.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Version;
import com.hp.wcm.wcmservice.request.VersionRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.AssetTypeServiceImpl;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.filesys.CSConflictException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.iw.servlet.preview.PreviewModes;
import com.melvaza.livesite.model.Preferences;
import com.melvaza.livesite.model.Site;
import com.melvaza.model.SubmitStatus;
import com.melvaza.permission.util.StoreServiceHelper;
import com.melvaza.ui.formspub.utils.TSTPathUtils;
import com.melvaza.ui.formspub.utils.TemplateManagerFactory;
import com.melvaza.ui.formspub.utils.TemplatingDataType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Version service for getting list of revision for selected file.
 * 
 * 
 */
@Service
public class VersionServiceImpl extends StoreService implements VersionService {

	private static final Log LOGGER = LogFactory.getLog(VersionServiceImpl.class);
	
	/**
	 * Used only by the last branch of getRevisionFileInfo to map an extension to a type, a
	 * category and previewability. If injection left this null, getVersionFiles builds an
	 * AssetTypeServiceImpl directly and stores it here for later calls.
	 */
	@Autowired
	private AssetTypeService assetTypeService;

	/**
	 * Delegates entirely to getVersionFiles, so the response holds the file's full history.
	 */
	@Override
	public PaginationResponse<Version> getVersions(VersionRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException {
		return getVersionFiles(request, httpRequest);
	}

	/**
	 * To get all revisions for the selected file.
	 * 
	 * @param request VersionRequest
	 * @param httpRequest
	 * 
	 * @return PaginationResponse<Version> A generic paging response class for carrying a collection of response.
	 */
	private PaginationResponse<Version> getVersionFiles(VersionRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException {
		// Created outside the try so it can be returned. Request, count and items are filled only
		// after every revision has been converted; any failure throws instead of returning a
		// partial list.
		PaginationResponse<Version> response = new PaginationResponse<Version>();
		try {
			CSVPath projectVpath = null;
			CSVPath fullPath = null;
			String fileId = null;
			String location = null;

			CSClient csClient = request.getCsClient();
			LiveSiteContext lsContext = getLiveSiteContext(csClient, httpRequest);
			String projectId = request.getProjectId();

			// The match ignores case, so "Legacy_Template" also takes this branch. Here
			// projectVpath stays null, and the debug log below prints it as null.
			if (projectId.equalsIgnoreCase("legacy_template")) {
				fileId = request.getFileId();
				location = VPathEncodeUtil.decode(fileId);
				fullPath = new CSVPath(location);
			} else {
				fileId = request.getFileId();
				location = VPathEncodeUtil.decode(fileId);
				projectVpath = getWorkAreaVPath(csClient, projectId);
				fullPath = projectVpath.concat(location);
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("project name : " + projectId);
				LOGGER.debug("file Id : " + fileId);
				LOGGER.debug("project Vpath : " + projectVpath);
				LOGGER.debug("file Vpath : " + fullPath);
			}
			
			// The replacement is kept in the field, so later calls on this instance skip this
			// branch.
			if( assetTypeService == null ) {
				LOGGER.error("Autowired AssetTypeService is NULL; creating it explicitly");
				assetTypeService = new AssetTypeServiceImpl();
			}
		
			response.setRequest(request);

			List<Version> files = new ArrayList<Version>();

			// A null result ends the call. Like every TeamsiteServiceException raised in this try,
			// it is rewrapped by the general handler, so the caller sees Service.Versions.Error
			// rather than this message.
			CSFile file = csClient.getFile(fullPath);
			if (file == null) {
				throw new TeamsiteServiceException("Failed to get file for " + fullPath.toString());
			}

			CSFile[] revisions = null;

			revisions = file.getFileRevisionHistory(Integer.MAX_VALUE);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("revisions files : " + revisions.length);
			}

			// Builds one Version per history entry, in the order the history array returns them.
			// The kind picks the builder, and each builder casts to a matching type (CSHole or
			// CSSimpleFile), so this test must stay in step with those casts.
			for (int pos = 0; pos < revisions.length; pos++) {
				// kind 3 marks a deleted revision (hole)
				boolean isDeletedRevision = revisions[pos].getKind() == 3;
				if (isDeletedRevision) {
					files.add(getDeletedRevisionFileInfo(revisions[pos], file, csClient, lsContext, projectId, isDeletedRevision));
				} else {
					files.add(getRevisionFileInfo(revisions[pos], file, csClient, lsContext, projectId, isDeletedRevision));
				}
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Total number of files : " + files.size());
			}
			// The count is the size of the whole history; nothing here slices the items by page.
			response.setCurrentCount(files.size());
			response.setItems(files);
		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSException e) {
			LOGGER.error("Failed to get versions file.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (Exception e) {
			LOGGER.debug("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		}
		return response;
	}

	/**
	 * Builds a Version for a non-deleted revision. Throws if the session expired.
	 */
	private Version getRevisionFileInfo(CSFile revisionFile, CSFile file, CSClient csClient, LiveSiteContext lsContext, String projectId, boolean isDeleted) {
		// Each store exception below is mapped to Service.Versions.Error. Runtime failures such as
		// ClassCastException or NumberFormatException are not caught here and pass up to
		// getVersionFiles.
		Version version = null;
		// Precondition: the caller passes only revisions whose kind is not 3, and any revision
		// that is not a CSSimpleFile fails this cast.
		CSSimpleFile revision = (CSSimpleFile) revisionFile;
		String workareaRelativePath = "";
		
		String category = null;
		String type     = null;
		
		try {
			version = new Version();

			version.setVersionString(revision.getRevisionString());
			version.setVersionNo(revision.getRevisionNumber());
			version.setComment(revision.getRevisionComment());
			version.setDeleted(isDeleted);
			String vpath = revision.getVPath().toString();
			// URLEncoder writes spaces as "+", so they are swapped for "%20": "/a b/c.html"
			// becomes "%2Fa%20b%2Fc.html". Only vPath gets this encoding; preview seeding below
			// uses the raw vpath string.
			version.setVPath(URLEncoder.encode(vpath, "UTF-8").replace("+", "%20"));
			version.setSize(revision.getSize());

			SubmitStatus submitStatus = StoreServiceHelper.getSubmitStatus(revision);
			version.setSubmitStatus(submitStatus);
			// The submit record's info comment is read only for SUBMITTED revisions; for others
			// revisionComment stays unset, while comment above is always set.
			if (version.getSubmitStatus() == SubmitStatus.SUBMITTED) {
				version.setRevisionComment(revision.getSubmitRecord().getInfoComment());
			}
			version.setPublishStatus(getPublishStatus(csClient, revision));

			CSExtendedAttribute pubDateAtt = revision.getExtendedAttribute("TeamSite/LiveSite/PublishDate");
			// Kept as text here and parsed near the end. A value that is not a decimal long makes
			// Long.parseLong throw NumberFormatException, which this method does not catch.
			String pubDateStr = pubDateAtt == null ? null : pubDateAtt.getValue();

			
			boolean thisIsDCR = false;
			
			CSExtendedAttribute eaDCR   = revision.getExtendedAttribute( 
					"TeamSite/Templating/DCR/Type");
			
			CSExtendedAttribute euFormEA = revision.getExtendedAttribute(
					"TeamSite/LiveSite/Type" ) ;
					

			
			// A file counts as a DCR only when the attribute exists and has a non-null value. This
			// test is checked before the form attribute, so a file with both is handled as a DCR.
			thisIsDCR = (eaDCR != null && eaDCR.getValue() != null ) ;
			
			version.setDcr(thisIsDCR);
			
			// Previewable is set before the type lookup. So a DCR whose path yields no templating
			// data type, or an empty category or type, stays previewable without category or type,
			// and only an error is logged.
			if( thisIsDCR ) {
				version.setPreviewable(true);
				
				String path = revision.getVPath().toString();
				TSTPathUtils tstPathUtils = TemplateManagerFactory.tstPathUtils();
				TemplatingDataType tdt    =  tstPathUtils.getTDTFromPath( path );
				if( tdt == null ) {
					LOGGER.error("failed to get Templating Data Type for vPath: "+ path );
				} else {
					category = tdt.getCategory();
					type     = tdt.getType();
					if( category == null || type == null || category.length() == 0 || type.length() == 0 ) {
						LOGGER.error("failed to get DCR category or type for vPath: "+ path );
					} else {
						version.setCategory(category);
						version.setType(type);
					}
				}
			} else if( euFormEA != null && "Form".equals( euFormEA.getValue() ) )  {
				
				// Forms are previewed against the site at the global sites work area, not the
				// file's own site, seeded in EUFORM mode with the unencoded vpath.
				version.setPreviewable( true );
				version.setType("Form");
				
				CSVPath siteVPath = getGlobalSitesWorkAreaVPath(); 
				Site site = lsContext.getBusinessSite().getSite( siteVPath.toString());
				
				String pageUrl = getLiveSiteSeedDal().seed( lsContext, site, vpath, PreviewModes.EUFORM, false );
				version.setPreviewPath( pageUrl );
				
			} else {
				
				
				// getExtension returns the text after the last dot without the dot: "home.page"
				// gives "page", and a name with no dot gives "".
				String extension = FilenameUtils.getExtension(revision.getName());
				type = assetTypeService.getTypeByExtension( extension );
				
				// Unknown extensions get type "Unknown" and no category, and are not marked
				// previewable.
				if (type == null) {
					version.setType("Unknown");  
				} else {
					version.setType(type);
					version.setCategory( assetTypeService.getCategoryByType(type) );
					// Checked before the page/template test, so an extension the asset service can
					// preview directly never gets a seeded preview URL.
					if (assetTypeService.canBePreviewed( extension )) {
						version.setPreviewable(true);
						StringBuilder builder = new StringBuilder();
						// Direct previews are the URL prefix followed by the revision's vpath with
						// its server part dropped.
						builder.append( getUrlPrefixPath() );
						builder.append( revision.getVPath().getPathNoServer().toString() );			
						version.setPreviewPath(builder.toString());
					} else if (".page".substring(1).equals(extension) || ".template".substring(1).equals(extension)) {
						version.setPreviewable(true);
						// Looked up from the current file's vpath, not the revision's, and used by
						// the template and page modes; the legacy case finds its own site below.
						Site site = lsContext.getBusinessSite().getSite(file.getVPath().toString());
						boolean isTemplate = ".template".substring(1).equals(extension);
						boolean isLegacyTemplate = "legacy_template".equals(projectId);
						String previewUrl = null;
						
						// Template files always use template mode with that site, even in the
						// "legacy_template" project, so the legacy branch is reached only for page
						// files. That project test is case-sensitive, unlike the one in
						// getVersionFiles.
						if (isTemplate) {
							previewUrl = getLiveSiteSeedDal().seed(lsContext, site, vpath, PreviewModes.TEMPLATE, false);
						} else if (isLegacyTemplate){
							// legacy template: set preview mode template and siteVpath from preferences
							Preferences prefs = lsContext.getSession().getPreferences();
							// The preview site stored in the session preferences for this vpath is
							// used first. When it is null or empty, the business site's current
							// site for the vpath is used instead.
							String siteVPath  = prefs.getPreviewSiteVPath( vpath );
							if (null == siteVPath || "".equals(siteVPath)) {
								siteVPath = lsContext.getBusinessSite().getCurrentSite(vpath).getVPath();
							}
							
							Site templateSite = lsContext.getBusinessSite().getSite(siteVPath);
							previewUrl = getLiveSiteSeedDal().seed(lsContext, templateSite, vpath, PreviewModes.TEMPLATE, false);
						} else {
							// other cases like page
							previewUrl = getLiveSiteSeedDal().seed(lsContext, site, vpath, PreviewModes.PAGE, false);
						}
						version.setPreviewPath(previewUrl);
					}
				}
			}

			
			// Left unset when the attribute is absent.
			if (pubDateStr != null) {
				version.setPubDate(Long.parseLong(pubDateStr));
			}

			version.setPublishOwner(revision.getCreator().getName());
			version.setModified(revision.isModified());
			version.setModDate(revision.getContentModificationDate());
			version.setVerModOwner(revision.getLastModifier().getName());
			version.setFileName(revision.getName());
			// Taken from the current file, not from the revision, so every Version in one response
			// carries the same value.
			version.setPrivateToWorkarea(file.isPrivateToWorkarea());
			CSVPath csvPath = revision.getVPath();
			// The area-relative part of the revision's vpath, unlike the URL-encoded full vpath
			// set above.
			workareaRelativePath = csvPath.getAreaRelativePath().toString();
			version.setWorkareaRelativePath(workareaRelativePath);

			// set ownerName, ownerGroup
			version.setOwnerName(revision.getOwner().getName());
			CSGroup versionGroup = revision.getGroup();
			// A revision without a group yields a null ownerGroup rather than an error.
			String ownerGroup = versionGroup == null ? null : versionGroup.getName();
			version.setOwnerGroup(ownerGroup);
			
		} catch (CSAuthorizationException e) {
			LOGGER.error("Authorization error.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSObjectNotFoundException e) {
			LOGGER.error("No such Object.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSExpiredSessionException e) {
			// An expired session is logged and reported as an error.
			LOGGER.error("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSRemoteException e) {
			LOGGER.error("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSUnsupportedOpException e) {
			LOGGER.error("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSException e) {
			LOGGER.error("Failed to get versions file.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("Exception.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		}
		return version;
	}

	/**
	 * Builds a Version for a deleted revision from revision-level data only: no vpath, type,
	 * category, preview, publish date or area-relative path is set. Authorization and not-found
	 * failures get their own keys here, but getVersionFiles replaces those keys with
	 * Service.Versions.Error.
	 */
	private Version getDeletedRevisionFileInfo(CSFile revisionFile, CSFile file, CSClient csClient, LiveSiteContext lsContext, String projectId, boolean isDeleted) {
		Version version = null;
		// Precondition: only called for kind 3 revisions, which must be CSHole instances for this
		// cast to succeed.
		CSHole revision = (CSHole) revisionFile;
		version = new Version();
		try {
			version.setVersionString(revision.getRevisionString());
			version.setVersionNo(revision.getRevisionNumber());
			version.setComment(revision.getRevisionComment());
			version.setPublishOwner(revision.getCreator().getName());
			version.setDeleted(isDeleted);
			// Size is reported as 0 rather than read from the store.
			version.setSize(0L);

			SubmitStatus submitStatus = StoreServiceHelper.getSubmitStatus(revision);
			version.setSubmitStatus(submitStatus);
			version.setPublishStatus(getPublishStatus(csClient, revision));

			version.setModified(revision.isModified());
			version.setModDate(revision.getContentModificationDate());
			version.setVerModOwner(revision.getLastModifier().getName());
			version.setFileName(revision.getName());
			// Privacy again comes from the current file, not from the deleted revision.
			version.setPrivateToWorkarea(file.isPrivateToWorkarea());

			// set ownerName, ownerGroup
			version.setOwnerName(revision.getOwner().getName());
			CSGroup versionGroup = revision.getGroup();
			String ownerGroup = versionGroup == null ? null : versionGroup.getName();
			version.setOwnerGroup(ownerGroup);

		} catch (CSAuthorizationException e) {
			LOGGER.error("Authorization error.", e);
			// Only this handler passes the cause on to the new exception.
			throw new TeamsiteServiceException("Service.NoAuth.Error", e);
		} catch (CSObjectNotFoundException e) {
			LOGGER.error("No such Object.", e);
			throw new TeamsiteServiceException("Service.Versions.Object.NotFound.Error");
		} catch (CSExpiredSessionException e) {
			// As in getRevisionFileInfo, an expired session is logged and reported as an error.
			LOGGER.error("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSRemoteException e) {
			LOGGER.error("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSUnsupportedOpException e) {
			LOGGER.error("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (CSException e) {
			LOGGER.error("Failed to get versions file.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		}
		return version;
	}

	/**
	 * Restores the resolved file to a chosen revision. versionId is the URL-encoded vpath of that
	 * revision, and the target path is resolved the same way as in getVersionFiles.
	 */
	@Override
	public Void revert(VersionRequest request) throws TeamsiteServiceException {
		try {
			CSVPath projectVpath = null;
			CSVPath fullPath = null;
			CSVPath oldFilePath = null;
			String fileId = null;
			String location = null;
			// URLDecoder turns "%2F" into "/" and also "+" into a space, so "%2Fa+b" becomes "/a
			// b".
			String versionId = URLDecoder.decode(request.getVersionId(), "UTF-8");

			CSClient csClient = request.getCsClient();

			String projectId = request.getProjectId();

			if (projectId.equalsIgnoreCase("legacy_template")) {
				fileId = request.getFileId();
				location = VPathEncodeUtil.decode(fileId);
				fullPath = new CSVPath(location);
			} else {
				fileId = request.getFileId();
				location = VPathEncodeUtil.decode(fileId);
				projectVpath = getWorkAreaVPath(csClient, projectId);
				fullPath = projectVpath.concat(location);
			}
			oldFilePath = new CSVPath(versionId);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("project name : " + projectId);
				LOGGER.debug("file Id : " + fileId);
				LOGGER.debug("project Vpath : " + projectVpath);
				LOGGER.debug("file Vpath : " + fullPath);
				LOGGER.debug("Version String : " + versionId);
				LOGGER.debug("Version String : " + oldFilePath);
			}

			CSFile file = csClient.getFile(fullPath);
			// Unlike the target file, the revision path is used as given, without the work-area
			// prefix.
			CSFile revision = csClient.getFile(oldFilePath);
			if (file == null) {
				throw new TeamsiteServiceException("Failed to get selected file for " + fullPath.toString());
			}
			// The main file is reverted first. If this throws, the thumbnail is left untouched; if
			// the thumbnail revert throws afterwards, the main file stays reverted while the
			// caller still gets an error.
			file.revert(revision);

			if (fullPath.getName().endsWith(".template")) {
				// get the corresponding thumbnail for the template being selected
				CSVPath thumbnailFilePath = new CSVPath(fullPath.toString().replace(".template", ".png"));
				CSVPath thumbnailoldFilePath = new CSVPath(oldFilePath.toString().replace(".template", ".png"));
				CSFile thumbnailFile = csClient.getFile(thumbnailFilePath);
				CSFile thumbnailRevision = csClient.getFile(thumbnailoldFilePath);
				if (thumbnailFile != null && thumbnailRevision != null) {
					thumbnailFile.revert(thumbnailRevision);
				}
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("revision file : " + revision);
			}

		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSConflictException e) {
			LOGGER.error("File or directory is same as the other version :", e);
			throw new TeamsiteServiceException("Service.Versions.Conflict.Error");
		} catch (CSException e) {
			LOGGER.error("Failed to get versions file.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (Exception e) {
			LOGGER.error("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		}
		// The return type is Void, so success is signalled only by returning null without an
		// exception.
		return null;
	}
	
	/**
	 * Sets or clears the work-area privacy flag of the file named by the request, resolving its
	 * path the same way as getVersionFiles.
	 */
	@Override
	public Void setPrivate(VersionRequest request) throws TeamsiteServiceException {
		try {
			CSVPath projectVpath = null;
			CSVPath fullPath = null;
			String fileId = null;
			String location = null;
			boolean privateFlag = request.isPrivateState();

			CSClient csClient = request.getCsClient();
			String projectId = request.getProjectId();

			if (projectId.equalsIgnoreCase("legacy_template")) {
				fileId = request.getFileId();
				location = VPathEncodeUtil.decode(fileId);
				fullPath = new CSVPath(location);
			} else {
				fileId = request.getFileId();
				location = VPathEncodeUtil.decode(fileId);
				projectVpath = getWorkAreaVPath(csClient, projectId);
				fullPath = projectVpath.concat(location);
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("project name : " + projectId);
				LOGGER.debug("file Id : " + fileId);
				LOGGER.debug("project Vpath : " + projectVpath);
				LOGGER.debug("file Vpath : " + fullPath);
				LOGGER.debug("file private flag : " + privateFlag);
			}

			CSFile file = csClient.getFile(fullPath);
			if (file == null) {
				throw new TeamsiteServiceException("Failed to get selected file for " + fullPath.toString());
			}

			// deleted files (kind 3) cannot be marked private
			if (file.getKind() != 3) {
				// For a kind 3 file the flag is left as it is, and the call still returns
				// normally.
				file.setPrivateToWorkarea(privateFlag);
			}
		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSException e) {
			LOGGER.error("Failed to get versions file.", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		} catch (Exception e) {
			LOGGER.debug("Exception: ", e);
			throw new TeamsiteServiceException("Service.Versions.Error");
		}
		return null;
	}
}
