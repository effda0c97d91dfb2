package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.WorkDataException;
import com.hp.wcm.wcmservice.model.WorkData;
import com.hp.wcm.wcmservice.request.AssetTypeEnum;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.WorkDataRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.model.SubmitStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The BaseWorkDataService class abstracts the work data logic for various work
 * data services
 * 
 * 
 * 
 */
public class BaseWorkDataService extends StoreService {

	private static final Log LOGGER = LogFactory
			.getLog(BaseWorkDataService.class);

	/**
	 * Get work data for a project, either modified files or all files
	 * 
	 * @param request work data request
	 * @param query work data query
	 * @param assetTypeService asset type service
	 * @param taskPathSet the Set of Task's path
	 * @param type work data query type - CURRENT_DATA_QUERY reads modified
	 *            files, any other type reads all files
	 * @return pagination response(work data list)
	 * @throws WorkDataException
	 */
	public PaginationResponse<WorkData> getWorkData(WorkDataRequest request,
			CSQuery query, AssetTypeService assetTypeService,
			Set<String> taskPathSet, WorkDataService.QueryType type)
			throws WorkDataException {

		String projectId = request.getProjectId();
		try {
			CSClient csClient = request.getCsClient();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get work data  for project " + projectId);
			}

			PaginationResponse<WorkData> result = new PaginationResponse<WorkData>();
			result.setRequest(request);
			List<WorkData> workData = new ArrayList<WorkData>();

			// Get work area file list.
			CSDir projectDir = getWorkAreaDir(csClient, projectId);
			CSIterator iter;
			if (type.equals(WorkDataService.QueryType.CURRENT_DATA_QUERY)) {
				// Modified files are fetched with the fixed argument 2 along with the request's
				// offset and limit, so paging happens on the server.
				iter = projectDir.getModifiedFiles(query.toString(),
						2, request.getOffset(),
						request.getLimit());

			} else {// any other query type
				iter = projectDir.getFiles(query.toString(),
						request.getOffset(), request.getLimit(), true);
			}
			// The total comes from the iterator and counts files skipped below. So totalCount can
			// exceed the sum of the page sizes.
			result.setTotalCount(iter.getTotalSize());
			while (iter.hasNext()) {
				Object next = iter.next();
				WorkData workdata = getDataFile(csClient, (CSFile) next,
						assetTypeService, taskPathSet);
				// A null id marks a null entry, for which getDataFile returns an empty WorkData.
				// Such entries are skipped, not returned.
				if (workdata.getId() == null) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("File"
								+ (next == null ? "" : ((CSFile) next).getName())
								+ "is corrupted or not found");
					}
					continue;
				}
				workData.add(workdata);
			}
			result.setCurrentCount(workData.size());
			result.setItems(workData);
			return result;
		} catch (ProjectNotFoundException e) {
			LOGGER.error("Failed to get work data.", e);
			throw new WorkDataException("Service.ProjectNotFound", e);
		} catch (CSException e) {
			LOGGER.error("Failed to get work data.", e);
			throw new WorkDataException("Service.WorkData.Error", e);
		} catch (TeamsiteServiceException e) {
			LOGGER.error("Failed to get work data.", e);
			throw new WorkDataException("Service.WorkareaNotfound", e);
		}
	}

	/**
	 * Get data from a CSFile
	 * 
	 * @param csClient
	 * @param file
	 *            The Work Data File
	 * @param assetTypeService
	 * @param taskPaths
	 *            The Task Paths
	 * @return the work data, empty when the file is null
	 * @throws CSException
	 * @throws CSObjectNotFoundException
	 */
	private WorkData getDataFile(CSClient csClient, CSFile file,
			AssetTypeService assetTypeService, Set<String> taskPaths)
			throws CSException, CSObjectNotFoundException {

		WorkData workData = new WorkData();

		if (file == null) {
			return workData;
		}

		// The cast assumes every iterated file is a simple file. Any other kind throws
		// ClassCastException, which the catch blocks in getWorkData do not handle.
		CSSimpleFile csFile = (CSSimpleFile) file;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("get work data: processing node list with file= "
					+ csFile + " file.getKind()=" + csFile.getKind());
		}

		// Both the id and the vpath use the area-relative path, so the same relative path in
		// different areas yields the same id.
		String vpath = csFile.getVPath().getAreaRelativePath().toString();

		workData.setId(VPathEncodeUtil.encode(vpath));
		workData.setName(csFile.getName());
		workData.setModified(csFile.isModified());
		workData.setVPath(vpath);

		Date modDate = csFile.getContentModificationDate();
		if (modDate != null) {
			workData.setModDate(modDate);
		}

		CSUser lastModified = csFile.getLastModifier();
		if (lastModified != null) {
			workData.setModUser(lastModified.getName());
		}
		workData.setLocked(csFile.isLocked());

		workData.setCreateDate(csFile.getCreationDate());

		PublishStatus publishStatus = getPublishStatus(csClient,csFile, taskPaths);
		workData.setPublishStatus(publishStatus);

		SubmitStatus submitStatus = getSubmitStatus(csFile, taskPaths);
		workData.setSubmitStatus(submitStatus);

		String extension = getFileExtension(file.getVPath());
		String type = assetTypeService.getTypeByExtension(extension);

		workData.setType(type);
		workData.setCategory(assetTypeService.getCategoryByType(type));
		// A file whose extension maps to the non-asset type is marked as not previewable. The type
		// lookup must not return null, or this line throws.
		workData.setPreviewable(!type.equals(AssetTypeEnum.NON_ASSET
				.getAssetType()));
		if (VPathUtils.isInSitesDir(csFile.getVPath())) {
			workData.setSiteName(VPathUtils.getSiteName(csFile.getVPath()));
		}
		workData.setHtmlFileId(getTemplateHtmlFileId(csFile));
		return workData;
	}

}
