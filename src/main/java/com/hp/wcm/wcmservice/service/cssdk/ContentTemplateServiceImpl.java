/*
 * Creates, reads and updates category/data-type content templates by turning request models into a
 * ContentTemplateBuilderRequest and handing it to the builder service from
 * ContentTemplateBuilderFactory. It also answers category, type and presentation-template lookups
 * as JSON. Create and update follow the same sequence: build the request with
 * createFormBuilderRequest, resolve workareas, call the builder, and translate a builder exception
 * id into a message key through errorMappingMap. An "OK" response becomes a SUCCESS status
 * carrying any failed locations, and the DCR FURL mappings may then be overwritten. Reads go the
 * other way through createContentTemplateData, then set the locations-editable flag and, when it
 * is false, split the locations with EstudioDataTypeLocationsFilter.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.CategoryDataType;
import com.hp.wcm.wcmservice.model.ContentTemplateData;
import com.hp.wcm.wcmservice.model.ViewOpts;
import com.hp.wcm.wcmservice.request.DctPathValidateRequest;
import com.hp.wcm.wcmservice.utils.JsonUtil;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.ui.formspub.utils.AllowedNodeHelper;
import com.melvaza.ui.formspub.utils.TemplateManager;
import com.melvaza.ui.formspub.utils.TemplateManagerFactory;
import com.melvaza.ui.teamsite.util.DCRFURLMappingFileXMLUtils;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderException;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderFactory;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderRequest;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderResponse;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateBuilderService;
import com.melvaza.wcm.service.formspub.contenttemplate.builder.ContentTemplateDataTypeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Content template Service Implementation
 */
@Service
public class ContentTemplateServiceImpl extends StoreService implements
        ContentTemplateService {

    private static final Log LOGGER = LogFactory.getLog(ContentTemplateServiceImpl.class);
    
	/**
	 * Maps builder exception ids to message keys. It is filled once in the static block and only
	 * read afterwards; an id that is absent makes each caller fall back to its own default key.
	 */
	private static Map<String, String> errorMappingMap;
	
	/**
	 * Creating error message id mapping
	 */
	static {
		errorMappingMap = new HashMap<String, String>();
		errorMappingMap.put("ERROR_CREATE_DCT_FILE", "Service.ContentTmpl.Errors.CreateDctfile");
		errorMappingMap.put("ERROR_CREATE_DIRECTORY", "Service.ContentTmpl.Errors.CreateDir");
		errorMappingMap.put("ERROR_GET_CATEGORY_DCT_DETAILS", "Service.ContentTmpl.Errors.GetCategorydatatype");
		errorMappingMap.put("ERROR_GET_CATEGORY_TYPES", "Service.ContentTmpl.Errors.GetCategoriesWithTypes");
		
		errorMappingMap.put("ERROR_UPDATE_DCT_FILE", "Service.ContentTmpl.Errors.UpdateDctfile");
		errorMappingMap.put("ERROR_UPDATE_TEMPLATING_FILE", "Service.ContentTmpl.Errors.UpdateTemplatingfile");
		errorMappingMap.put("ERROR_WRITE_PERMISSION_WORKAREA", "Service.ContentTmpl.Errors.WorkareaPermission");
		errorMappingMap.put("ERROR_DCT_VALIDATION", "Service.ContentTmpl.Errors.DCTValidation");
		errorMappingMap.put("ERROR_DCT_DOC_TRANSFORM", "Service.ContentTmpl.Errors.DCTTransform");
		errorMappingMap.put("ERROR_REMOVE_DATATYPE_CATEGORY", "Service.ContentTmpl.Errors.RemoveDataType");
		errorMappingMap.put("ERROR_GET_DCT_FILE", "Service.ContentTmpl.Errors.GetDctFile");
	}

	/**
	 * Method to create the category and its data type through the content
	 * template builder service
	 */
	@Override
    public StatusResponse createCategoryDataType(ContentTemplateData request,
            CSClient csClient) throws TeamsiteServiceException {
		ContentTemplateBuilderService service = null;
		ContentTemplateBuilderRequest formBuilderRequest = null;
		ContentTemplateBuilderResponse response = null;
		StatusResponse statusResponse = null;
		List<CSWorkarea> workAreaList = null;
		CSWorkarea currentWorkArea= null;
		CSVPath workAreaVpath = null;
		
		// Category and view options are copied first. Workareas for the locations are resolved
		// only for a global project with a non-empty location list, and getWorkAreas drops any
		// location it cannot resolve, so the builder may get fewer workareas than locations.
		formBuilderRequest = createFormBuilderRequest(request);
		List<String> locations = request.getCategoryDataType().getLocations();
		if(CollectionUtils.isNotEmpty(locations) && request.isGlobalProj()) {
			workAreaList = getWorkAreas(csClient,locations);
			formBuilderRequest.setWorkAreaList(workAreaList);
			formBuilderRequest.setGlobalProj(request.isGlobalProj());
		}
		
		try{
			formBuilderRequest.setCsClient(csClient);
			// Only ContentTemplateBuilderException is caught below, so any other exception from
			// resolving the current workarea or from the builder reaches the caller unchanged.
			workAreaVpath = new CSVPath(request.getCurrentWorkAreaPath());
			currentWorkArea = getWorkAreaForVpath(csClient, workAreaVpath);
			formBuilderRequest.setCurrentWorkArea(currentWorkArea);
			service = getContentTemplateBuilderService();
			response = service.createNewContentTemplate(formBuilderRequest);
		} catch (ContentTemplateBuilderException e) {
			LOGGER.error("failed to create the dct and the error is:"
					+ e.getId(), e);
			// An id such as "ERROR_CREATE_DIRECTORY" maps to
			// "Service.ContentTmpl.Errors.CreateDir"; an id not in the map yields null and is
			// replaced by the create-specific default key.
			String errorKey = errorMappingMap.get(e.getId());
			if (errorKey == null) {
				errorKey = "Service.ContentTmpl.Errors.CreateContentTemplate";
			}
			throw new TeamsiteServiceException(errorKey);
		}
		
		// A null or non-"OK" response leaves statusResponse null, so the caller gets null instead
		// of an exception.
		if(response != null && "OK".equals(response.getStatus())) {
			statusResponse = new StatusResponse(StatusType.SUCCESS);
			createErrorMessages(response, statusResponse);
		}
		
		// Runs whatever the builder returned; any failure inside it is logged and swallowed, so it
		// never changes the returned status.
		checkForOverwriteContentItems(request, csClient);
		
		return statusResponse;
    }

    /**
	 * Overwrites the DCR FURL mappings for the data type's dct path when
	 * updateCIs is set
	 * @param request
	 * @param client
	 */
	 public void checkForOverwriteContentItems(
	        ContentTemplateData request, CSClient client) {
	      try{
	         boolean overwrite = request.getUpdateCIs();
	         if (overwrite) {
	            // The path is built from the current workarea, a fixed "templatedata" segment, the
	            // category and the data type name. For example, workarea "/a/wa", category "news"
	            // and type "article" give "/a/wa/templatedata/news/article".
	            StringBuffer dctPath = new StringBuffer();
	            dctPath.append(request.getCurrentWorkAreaPath()).append("/templatedata/").append(request.getCategoryName())
	            .append("/").append(request.getCategoryDataType().getDctName());
	            DCRFURLMappingFileXMLUtils.overwriteDCRFURLMappings(client, dctPath.toString());
	         }
	      } catch(Exception e) {
	         // Every exception, including one from reading the request fields, is only logged, so
	         // createCategoryDataType and updateCategoryDataType never fail at this step.
	         LOGGER.error("failed to overwrite the dct furl mapping file and the error is:",e);
	      }
	   }

   /**
    * Every builder call in this class goes through this method, so each operation asks the factory
    * for its instance instead of keeping one in a field.
    */
   public ContentTemplateBuilderService getContentTemplateBuilderService() {
	    ContentTemplateBuilderService service = ContentTemplateBuilderFactory
				.getServiceInstance();
		return service;
    }

    /**
     * Copies the failed locations into the messages array in list order and sets the code. For
     * example, two failed locations give two messages. A null or empty list leaves the status as a
     * plain success with no messages.
     */
    private void createErrorMessages(
            ContentTemplateBuilderResponse response,
            StatusResponse statusResponse) {
			List<String> failedLocationList = response.getFailedLocationList();
			if(CollectionUtils.isNotEmpty(failedLocationList)){
				String[] messages = new String[response.getFailedLocationList().size()];
				List<String> failedList = response.getFailedLocationList();
				int index = 0;
				for(String loc:failedList){
					messages[index] = loc;
					index++;
				}
				statusResponse.setMessages(messages);
				statusResponse.setCode(CODE);
			}
    }

	/**
	 * Maps the service model onto the builder model. A null category data type leaves only the
	 * category name set, and null view options leave every view field unset.
	 */
	private ContentTemplateBuilderRequest createFormBuilderRequest(
			ContentTemplateData request) {
		
		ContentTemplateBuilderRequest formBuilderRequest = new ContentTemplateBuilderRequest();
		
		ContentTemplateDataTypeModel categoryType = new ContentTemplateDataTypeModel();
		categoryType.setCategoryName(request.getCategoryName());
		CategoryDataType type = request.getCategoryDataType();
		if(type != null) {
			categoryType.setAllowedTag(type.getAllowedTag());
			categoryType.setDataTypeName(type.getDctName());
			categoryType.setLocations(type.getLocations());
			categoryType.setDcrStyle(type.getDcrStyle());
			categoryType.setDcrRenaming(type.getDcrRenaming());
			categoryType.setItemsPerPage(type.getItemsPerPage());
			
			ViewOpts viewOpts = type.getViewOpts();
			if(viewOpts != null) {
				categoryType.setActionList(viewOpts.getActionList());
				categoryType.setChildCollapseThreshold(viewOpts.getChildCollapseThreshold());
				categoryType.setShowTree(viewOpts.isShowTree());
				categoryType.setReplicantRender(viewOpts.getReplicantRender());
				categoryType.setDcrRenamable(viewOpts.getDcrRenamable());
				categoryType.setDcrAutoRenaming(viewOpts.getDcrAutoRenaming());
				categoryType.setChildCollapseThreshold(viewOpts.getChildCollapseThreshold());
				categoryType.setContainerRenderType(viewOpts.getContainerRenderType());
				categoryType.setCssURL(viewOpts.getCssURL());
			}
		}
		
		// The add and remove location lists are passed on only when non-empty; otherwise the
		// builder request keeps whatever default it has for them.
		if (CollectionUtils.isNotEmpty(request.getAddOnlyLocationEntryList())) {
			formBuilderRequest.setAddLocationEntryList(request.getAddOnlyLocationEntryList());
		}

		if (CollectionUtils.isNotEmpty(request.getRemovedLocationList())) {
			formBuilderRequest.setRemovedLocationList(request.getRemovedLocationList());
		}

		formBuilderRequest.setCategoryType(categoryType);
		formBuilderRequest.setDctCfgFile(request.getDataCfgFile());
		formBuilderRequest.setUpdateCIs(request.getUpdateCIs());
		return formBuilderRequest;
	}
	
	/**
	 * Reverse of createFormBuilderRequest, filling the service model from the builder's category
	 * model, which must be non-null. A new ViewOpts is always created and attached, so callers
	 * always get non-null category data and view options.
	 */
	private ContentTemplateData createContentTemplateData(ContentTemplateBuilderResponse response) {
		ContentTemplateData contentTmplData = new ContentTemplateData();
		ContentTemplateDataTypeModel categoryType = response.getCategoryType();
		contentTmplData.setCategoryName(categoryType.getCategoryName());
		CategoryDataType type = new CategoryDataType();
		if(type != null) {
			type.setAllowedTag(categoryType.getAllowedTag());
			type.setDctName(categoryType.getDataTypeName());
			type.setLocations(categoryType.getLocations());
			type.setDcrStyle(categoryType.getDcrStyle());
			type.setDcrRenaming(categoryType.getDcrRenaming());
			type.setAllowedTag(categoryType.getAllowedTag());
			type.setItemsPerPage(categoryType.getItemsPerPage());
			
			ViewOpts viewOpts = new ViewOpts();
			if(viewOpts != null) {
				viewOpts.setActionList(categoryType.getActionList());
				viewOpts.setChildCollapseThreshold(categoryType.getChildCollapseThreshold());
				viewOpts.setShowTree(categoryType.isShowTree());
				viewOpts.setReplicantRender(categoryType.getReplicantRender());
				viewOpts.setDcrRenamable(categoryType.getDcrRenamable());
				viewOpts.setDcrAutoRenaming(categoryType.getDcrAutoRenaming());
				viewOpts.setChildCollapseThreshold(categoryType.getChildCollapseThreshold());
				viewOpts.setContainerRenderType(categoryType.getContainerRenderType());
				viewOpts.setCssURL(categoryType.getCssURL());
				type.setViewOpts(viewOpts);
			}
		}
		
		// The current workarea path and the locations-editable flag are not set here;
		// getContentTemplateDetails fills them in afterwards.
		contentTmplData.setDataCfgFile(response.getDctCfgFile());
		contentTmplData.setUpdateCIs(response.getUpdateCIs());
		contentTmplData.setCategoryDataType(type);
		return contentTmplData;
    }
	
	/**
	 * Method to set the flag to indicate whether the locations are editable or not.
	 * The locations are editable only when every location is a valid vpath.
	 * 
	 * @param type
	 * @param csClient
	 */
	private void setLocationEditableFlag(CategoryDataType type, CSClient csClient) {
		// Starts as editable, so a null or empty location list stays editable. The scan stops at
		// the first location that is not a valid vpath. For example, ["/a/wa", "x.*"] becomes
		// non-editable if "x.*" fails the check. An exception while checking also makes the
		// locations non-editable.
		boolean isLocEditable = true;
		
		List<String> locations = type.getLocations();
		if (CollectionUtils.isNotEmpty(locations)) {
			try {
				for (String loc : locations) {
					if (!VPathUtils.isValidVpath(loc, csClient)) {
						isLocEditable = false;
						break;
					}
				}
			} catch (Exception e) {
				isLocEditable = false;
				LOGGER.error("failed to set the locationsEditable flag", e);
			}
		}
		type.setLocationsEditable(isLocEditable);
	}

	/**
	 * Validating whether a DCT already exist for a given category and data type
	 * 
	 */
	@Override
    public String validateDctAlreadyExist(DctPathValidateRequest request, CSClient csClient)
            throws TeamsiteServiceException {
		// Results are keyed by location. A location that is not a valid vpath, or whose check
		// throws, gets no entry at all, so a missing key means something different from false. For
		// example, three locations with one invalid give two entries.
		HashMap<String, Boolean> vpathStatusMap = new HashMap<String, Boolean>();
		String response = null;
		
		String categoryDataTypePath = getTypeDirPath(request.getCategoryName(), request.getDataTypeName());
		List<String> vpaths = request.getLocations();
		// request.getLocations() must be non-null, because the loop iterates over it directly.
		for(String location : vpaths) {
			try {
				if(isValidVpath(location,csClient)) {
					// The checked path is the location, then the category/type directory from
					// getTypeDirPath, then "datacapture.cfg".
					CSVPath vPath = new CSVPath(location).concat(categoryDataTypePath).concat("datacapture.cfg");
					CSFile file = csClient.getFile(vPath);
					
					boolean status = false;
					// A location counts as having the file only when a file is returned and its
					// getKind() is 1; a null result or any other kind records false.
					if(file != null && file.getKind() == 1) {
						status = true;
					}
					
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug("datacapture.cfg file exists in vPath:"+vPath.toString()+"-"+status);
					}
					vpathStatusMap.put(location, status);
				}
				
			} catch(Exception e) {
				LOGGER.error("Exception: Failed to check the file existance for vPath::"+location,e);
			}
		}
		response = JsonUtil.toJson(vpathStatusMap);
		return response;
	}
    
	/**
	 * Delegates to the shared path utilities, so the directory layout checked in
	 * validateDctAlreadyExist matches the one the template manager uses.
	 */
	public String getTypeDirPath(String categoryName ,String dataTypeName) {
		return TemplateManagerFactory.tstPathUtils().getTypeDirPath(categoryName, dataTypeName);
	}
	
	
	public boolean isValidVpath(String location , CSClient csClient) throws Exception {
		return VPathUtils.isValidVpath(location,csClient);
	}
	
	/**
	 * A null list gives an empty list. Each location is resolved on its own; null workareas and
	 * failures are skipped and logged, so the survivors keep their order but their positions no
	 * longer match the input list.
	 */
	private List<CSWorkarea> getWorkAreas(CSClient csClient, List<String> locations){
		List<CSWorkarea> workAreaList = new ArrayList<CSWorkarea>();
		if(locations != null) {
			CSVPath workAreaVpath = null;
			CSWorkarea workArea = null;
			for(String location : locations) {
				try {
					workAreaVpath = new CSVPath(location);
					workArea = getWorkAreaForVpath(csClient, workAreaVpath);
					if(workArea != null) {
						workAreaList.add(workArea);
					}
				} catch(Exception e) {
					LOGGER.error("failed to get the WorkArea for the location:" +location,e);
				}
			}
		}
		return workAreaList;
	}

	@Override
    public ContentTemplateData getContentTemplateDetails(String categoryName,
            String dataType, String workArea, CSClient csClient) throws TeamsiteServiceException {
		ContentTemplateBuilderService service = null;
		ContentTemplateBuilderResponse response = null;
		CSWorkarea currentWorkArea = null;
		CSVPath workAreaVpath = null;
		ContentTemplateData contentTmplData = null;
		
		// A read request carries only the client, the category and data type names, and the
		// resolved current workarea.
		ContentTemplateBuilderRequest formBuilderRequest = new ContentTemplateBuilderRequest();
		ContentTemplateDataTypeModel categoryDataType = new ContentTemplateDataTypeModel();
		try {
			formBuilderRequest.setCsClient(csClient);
			categoryDataType.setCategoryName(categoryName);
			categoryDataType.setDataTypeName(dataType);
			formBuilderRequest.setCategoryType(categoryDataType);
			
			workAreaVpath = new CSVPath(workArea);
			currentWorkArea = getWorkAreaForVpath(csClient, workAreaVpath);
			formBuilderRequest.setCurrentWorkArea(currentWorkArea);
			
			service = getContentTemplateBuilderService();
			response = service.getContentTemplateDetails(formBuilderRequest);
		} catch (ContentTemplateBuilderException e) {
			LOGGER.error("failed to get the dct details:" + e.getId(), e);
			String errorKey = errorMappingMap.get(e.getId());
			if (errorKey == null) {
				errorKey = "Service.ContentTmpl.Errors.GetContentTemplate";
			}
			throw new TeamsiteServiceException(errorKey);
		}

		// A null builder response makes this method return null rather than throwing.
		if (response != null) {
			contentTmplData = createContentTemplateData(response);
			// set the flag to indicate whether the add location and type are
			// editable or not
			setLocationEditableFlag(contentTmplData.getCategoryDataType(),
					csClient);

			// The filter runs only when some location is not a plain valid vpath. If it fails, the
			// matched-project and non-Estudio lists are left unset, but the rest of the data is
			// still returned.
			if (!contentTmplData.getCategoryDataType()
					.isLocationsEditable()) {
				try {
					EstudioDataTypeLocationsFilter locationsHandler = new EstudioDataTypeLocationsFilter(
							contentTmplData.getCategoryDataType()
									.getLocations(), csClient);
					contentTmplData
							.setMatchedRegexEstudioProjects(locationsHandler
									.getMatchedEstudioLocationList());
					contentTmplData
							.setNonEstudioLocationList(locationsHandler
									.getNonEstudioLocationList());
				} catch (Exception e) {
					LOGGER.error(
							"failed to get the Matched Estudio Projects from the regex of locations",
							e);
				}
			}
			// Echoes the caller's workarea string back as given, not the resolved workarea's own
			// path.
			contentTmplData.setCurrentWorkAreaPath(workArea);
		}
		return contentTmplData;
    }

	/**
	 * Method to update a contentTemplate
	 * 
	 */
	@Override
    public StatusResponse updateCategoryDataType(ContentTemplateData request,
            CSClient csClient) throws TeamsiteServiceException {
		ContentTemplateBuilderService service = null;
		ContentTemplateBuilderRequest formBuilderRequest = null;
		ContentTemplateBuilderResponse response = null;
		StatusResponse statusResponse = null;
		List<CSWorkarea> workAreaList = null;
		CSWorkarea currentWorkArea= null;
		CSVPath workAreaVpath = null;
		
		// Update reuses the create mapping and adds the only-type-updated and only-file-updated
		// flags, which the builder gets as category-dct-updated and dct-file-updated.
		formBuilderRequest = createFormBuilderRequest(request);
		formBuilderRequest.setCategoryDctUpdated(request.isOnlyTypeUpdated());
		formBuilderRequest.setDctFileUpdated(request.isOnlyFileUpdated());
		
		// The global flag is set only when it is true. The newly added and overwrite location
		// lists are each resolved to workareas separately, and each one is set only when
		// non-empty.
		boolean isGlobal = request.isGlobalProj();
		if(isGlobal) {
			formBuilderRequest.setGlobalProj(isGlobal);
			List<String> locations = request.getNewlyAddedLocationList();
			if(CollectionUtils.isNotEmpty(locations)){
				workAreaList = getWorkAreas(csClient, locations);
				formBuilderRequest.setNewlyAddedLocationList(workAreaList);
			}
			
			locations = request.getOverWriteLocationList();
			if(CollectionUtils.isNotEmpty(locations)){
				workAreaList = getWorkAreas(csClient, locations);
				formBuilderRequest.setOverWriteLocationList(workAreaList);
			}
		} 
		
		try{
			formBuilderRequest.setCsClient(csClient);
			workAreaVpath = new CSVPath(request.getCurrentWorkAreaPath());
			currentWorkArea = getWorkAreaForVpath(csClient, workAreaVpath);
			formBuilderRequest.setCurrentWorkArea(currentWorkArea);
			service = getContentTemplateBuilderService();
			response = service.updateContentTemplate(formBuilderRequest);
		} catch (ContentTemplateBuilderException e) {
			LOGGER.error("failed to create the dct and the error is:"
					+ e.getId(), e);
			// Same error translation as create, but with the update-specific default key when the
			// id is unmapped.
			String errorKey = errorMappingMap.get(e.getId());
			if (errorKey == null) {
				errorKey = "Service.ContentTmpl.Errors.UpdateContentTemplate";
			}
			throw new TeamsiteServiceException(errorKey);
		}
		
		if(response != null && "OK".equals(response.getStatus())) {
			statusResponse = new StatusResponse(StatusType.SUCCESS);
			createErrorMessages(response, statusResponse);
		}
		
		// As in create, this runs whether or not the builder call succeeded, and it cannot fail
		// the update.
		checkForOverwriteContentItems(request, csClient);
		
		return statusResponse;
    }
	
	/**
	 * Get all the categories and data types 
	 * @return String
	 */
	@Override
	public String getCategoriesWithTypes(CSClient csClient) {
		// This method declares no checked exceptions, yet the helper throws
		// TeamsiteServiceException, so that exception must be unchecked and passes straight
		// through to the caller.
		return JsonUtil.toJson(getCategoriesWithTypesMap(csClient));
	}
	
	/**
	 * Get categories as a map with category name as key and data types as value
	 */
	 private Map<String, List<String>> getCategoriesWithTypesMap(CSClient csClient) {
		ContentTemplateBuilderService service = null;
		Map<String, List<String>> categoriesMap = null;
		try {
			service = getContentTemplateBuilderService();
			// The map comes directly from the builder; a builder exception becomes a
			// TeamsiteServiceException, with GetCategorydatatype as the default key.
			categoriesMap = service.getCategoriesWithTypes(csClient);
			return categoriesMap;
		} catch (ContentTemplateBuilderException e) {
			LOGGER.error("failed to get the Categories and its types from templating.cfg file:" + e.getId(), e);
			String errorKey = errorMappingMap.get(e.getId());
			if (errorKey == null) {
				errorKey = "Service.ContentTmpl.Errors.GetCategorydatatype";
			}
			throw new TeamsiteServiceException(errorKey);
		}
	}

	/**
	 * Method to get all the categories,datatypes and display views associated with datatypes
	 * @return String
	 */
	@Override
	public String getCategoryTypesWithDisplayViews(CSClient csClient) {
		// Builds category to (type to presentation-template names). A type whose lookup returns
		// null is left out, so a category with no templates maps to an empty inner map.
		Map<String, Map<String, List<String>>> presentationMap = new HashMap<String, Map<String, List<String>>>();
		// Called outside the try, so a failure here keeps the key chosen by
		// getCategoriesWithTypesMap instead of being replaced below.
		Map<String, List<String>> categoriesMap = getCategoriesWithTypesMap(csClient);
		try {
			TemplateManager templateManager = TemplateManagerFactory.templateManager(csClient);
			// Any exception inside this loop, including one from a null category map, throws away
			// the partly built result and reports the single GetCategorydatatype key.
			for(String cat : categoriesMap.keySet()) {
				Map<String, List<String>> typePresoMap = new HashMap<String, List<String>>();
				for(String type : categoriesMap.get(cat)) {
					String[] presos = templateManager.getPTs(cat, type, null);
					if (null != presos) {
						typePresoMap.put(type, Arrays.asList(presos));
					}
				}
				presentationMap.put(cat, typePresoMap);
			}
		
		} catch (Exception e) {
			LOGGER.error("failed to get the categories, types, and presentation templates", e);
			throw new TeamsiteServiceException("Service.ContentTmpl.Errors.GetCategorydatatype");
		}

		return JsonUtil.toJson(presentationMap);
	}

	@Override
	public StatusResponse validateAccessAllowed(String accessStr)
			throws TeamsiteServiceException {
		StatusResponse statusResponse = null;

		Element allowedElement = null;
		// A null or empty string skips validation and returns null, not a success status.
		if (StringUtils.isNotEmpty(accessStr)) {
			try {
				// A new empty DOM document is created only as the owner for the element that
				// AllowedNodeHelper builds from the access string; success just means the helper
				// returned without throwing.
				DocumentBuilderFactory factory = DocumentBuilderFactory .newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.newDocument();
				allowedElement = AllowedNodeHelper
						.getAllowedNodeAsElement(accessStr, doc);
				statusResponse = new StatusResponse(StatusType.SUCCESS);
			} catch (Exception e) {
				LOGGER.error("access allowed string contains invalid tags or attributes" + e);
				// Any parse or helper failure becomes an InvalidAccessAllowed error that keeps the
				// original exception as its cause.
				throw new TeamsiteServiceException("Service.ContentTmpl.Errors.InvalidAccessAllowed", e);
			}
		}
		return statusResponse;
	}

}
