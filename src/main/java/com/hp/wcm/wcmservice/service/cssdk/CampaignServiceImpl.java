package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.connector.CampaignConnectorService;
import com.hp.wcm.wcmservice.connector.CampaignConnectorServiceImpl;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.WorkflowServiceException;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.CampaignAsset;
import com.hp.wcm.wcmservice.model.CampaignSyndicationForm;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.model.mapper.BeanMapper;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.CampaignStatus;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.service.workflow.ModelInstantiationService;
import com.hp.wcm.wcmservice.service.workflow.WorkflowServiceFactory;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import com.melvaza.livesite.campaign.model.CampaignInfo;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionException;
import com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionProvider;
import com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionProviderFactory;
import com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionProviderImpl;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CampaignServiceImpl extends WorkflowServiceImpl implements CampaignService{
	
	private static final Log LOGGER = LogFactory.getLog(CampaignServiceImpl.class);
    public static final boolean APPEND = true;
    public static final boolean REPLACE = false;

	/**
	 * The kk pattern reads hours 1 to 24, so midnight is written as 24 rather than 00.
	 */
	public static final DateFormat EA_UPDATE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

	@Override
	public JobStatus publishCampaignAssets(CSClient csClient, CampaignSyndicationForm campaignSyndicationForm) throws com.hp.wcm.wcmservice.exception.WorkflowServiceException {
		JobStatus status = null;
		// The model name comes from a registry key; without a configured model the publish is
		// refused before any workflow is built.
		String modelName = DirectWorkflowModelRegistry.getDirectWorkflowModelName("campaign.publish.model");
		if (StringUtils.isEmpty(modelName)) {
			throw new WorkflowServiceException("Service.Publish.UndefinedModel.Error");
		}

		LOGGER.debug("Publishing to Campaign using model: " + modelName);

		String areaVPath = campaignSyndicationForm.getAreavpath();

		Map<String, String> configMap = setConfigMap(campaignSyndicationForm);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("===== Config Map passed to the workflow:");
			for (Object keyO : configMap.keySet()) {
				String key = (String) keyO;
				LOGGER.error("Key [" + key + "]; value: [" + configMap.get(key) + "]");
			}
		}

		List<CSVPath> fileVpaths = new ArrayList<CSVPath>();

		CSVPath csvPath = null;

		CSVPath workareaVpath = new CSVPath(areaVPath);
		// An empty workarea path is only logged; submission still proceeds with it.
		if (workareaVpath.isEmpty()) {
			LOGGER.error("Failed getting CSVPath for workarea vpath [" + workareaVpath + "]");
		}

		// Invalid file paths are logged and left out, so the workflow may be submitted with fewer
		// files than requested or none.
		for (String fileVpath : campaignSyndicationForm.getFiles()) {
			csvPath = new CSVPath(fileVpath);
			if (csvPath.isEmpty()) {
				LOGGER.error("Failed getting CSVPath for file vpath [" + fileVpath + "]");
			} else {
				fileVpaths.add(csvPath);
			}
		}

        LOGGER.debug("calling Model Service for modelName [" + modelName + "], workareaVpath: " + workareaVpath);

		ModelInstantiationService modelService = WorkflowServiceFactory.getInstance().getModelInstantiationService();
		LOGGER.debug("Got Model Service: " + (modelService == null ? "NULL" : modelService.toString()));

		CSWorkflow csWorkflow = modelService.submitWorkflow(csClient,
				workareaVpath,
				modelName,
				configMap,
				null,
				fileVpaths);

        try {
	        // A null workflow yields an invalid status instead of an exception.
	        if (csWorkflow == null) {
                status = new JobStatus();
                status.setValid(false);
                LOGGER.debug("CSWorkflow is NULL");
	        } else {
	            status = WorkflowUtils.getJobStatus(csWorkflow);
	            boolean successful = status.isSuccess();
                LOGGER.debug("CSWorkflow [" + csWorkflow.getName() + "] has completed with status: " + (successful ? "SUCCESS" : "FAILURE"));
	        }
		} catch (Exception e) {
	        LOGGER.error("Exception in submit campaign assets job call: ", e);
			throw new WorkflowServiceException("Service.Submit.RequestJob.Error", e);
		}

		return status;
	}

    private Map<String, String> setConfigMap(CampaignSyndicationForm campaignSyndicationForm) {
        Map<String, String> configMap = populateConfigMap(campaignSyndicationForm);

        Boolean sendEmailFlag = campaignSyndicationForm.getSendEmail();
        // A null send-email flag is treated as false, so the map always holds "true" or "false".
        boolean sendEmail = (sendEmailFlag != null) && sendEmailFlag;
        configMap.put("EmailFlag" , sendEmail ? "true" : "false");
        configMap.put("channel", campaignSyndicationForm.getChannel());
        return configMap;
    }

    @Override
	public StatusResponse changeCampaignAssets(AssetRequest assetRequest, String campaignName, List<String> collectionData, String action) {
        CSClient csClient = assetRequest.getCsClient();
        String projectId = assetRequest.getProjectId();
        StatusResponse statusResponse = new StatusResponse(StatusType.SUCCESS);

        String collectionName = campaignName;
		CSBranch csContentBranch = assetRequest.isGlobal() ? 
				getGlobalProjectBranch(csClient) : getProjectBranch(csClient, projectId);

		try {
			debug("changeCampaignAssets processes action: " + action);
			// A switch on a String throws a NullPointerException for a null action, which is not
			// caught below; an unknown action is turned into an error response.
			switch(action) {
			case "replace":
				saveCollection(pathListToCSVPathSet(collectionData), collectionName, "campaign", csContentBranch, csClient);
				break;
			case "purge":
				deleteItems(pathListToCSVPathSet(collectionData), collectionName, "campaign", csContentBranch, csClient);
				break;
			case "append":
				addItems(pathListToCSVPathSet(collectionData), collectionName, "campaign", csContentBranch, csClient);
				break;
			case "delete":
				removeCollection(collectionName, "campaign", csContentBranch);
				break;
			default:
				throw new VPathCollectionException("CampaignListService.unsupportedAction");
			}
		} catch (VPathCollectionException e) {
			String errorMessage = "Failed processing Campaign Collateral Action: [" + action + "] for Campaign [" + collectionName + "]";
			LOGGER.error(errorMessage, e);
			statusResponse.setStatus(StatusType.ERROR);
			statusResponse.setMessages(new String[]{errorMessage});
		}
		
		return statusResponse;
	}
	
	@Override
	public boolean containsCampaignAsset(AssetRequest assetRequest, String campaignName, String assetVpath) throws TeamsiteServiceException, VPathCollectionException {
        CSClient csClient = assetRequest.getCsClient();
        String collectionName = campaignName;
        CSBranch csContentBranch = (assetRequest.isGlobal()) ?
        		getGlobalProjectBranch(csClient) : getProjectBranch(csClient, assetRequest.getProjectId());
        // An unparseable path becomes null here and makes isInCollection throw a collection
        // exception instead of returning false.
        return isInCollection(pathToCSVPath(assetVpath), collectionName, "campaign", csContentBranch);
	}
	
	@Override
	public PaginationResponse<CampaignAsset> getCampaignAssets(AssetRequest assetRequest, String campaignName) throws TeamsiteServiceException {
		PaginationResponse<CampaignAsset> campaignAssetsResponse = new PaginationResponse<CampaignAsset>();
		CSClient csClient = assetRequest.getCsClient();
		String projectId = assetRequest.getProjectId();
        List<CampaignAsset> campaignAssetList = new ArrayList<CampaignAsset>();
        String collectionName = campaignName;
        boolean isGlobalProject = assetRequest.isGlobal();
        // The collection lives in the global project branch or in the branch of the requested
        // project, so the same campaign name can refer to different collections.
        CSBranch csContentBranch = isGlobalProject ?
    			getGlobalProjectBranch(csClient) : getProjectBranch(csClient, projectId);
        long totalCount = 0;
        int currentCount = 0;
		try
		{
			campaignAssetsResponse.setRequest(assetRequest);
			String assetNameQuery = assetRequest.getQuery();
			String assetNamePattern = null;
			// Only a query with non-whitespace text builds a name pattern; with no pattern every
			// item of the collection is returned.
			if (StringUtils.isNotEmpty(assetNameQuery) && StringUtils.isNotBlank(assetNameQuery)) {
				CSQueryBuilder csQueryBuilder = new CSQueryBuilder();
				// the pattern is matched as a substring of the item name
				assetNamePattern = csQueryBuilder.getItemNameRegex(assetNameQuery.trim(), false);
			}
	
			// get all matching Assets by their VPaths
			Set<CSVPath> csvPathCollection = getMatchingItems(assetNamePattern, collectionName, "campaign", csContentBranch);
			if (csvPathCollection.isEmpty()) {
				debug("Requested Campaign [" + campaignName + "] asset collection is empty");
			} else {
				AssetServiceImpl assetService = (AssetServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
				CSFile csFile = null;
				AssetBase assetBase = null;
				CampaignAsset campaignAsset = null;
				Set<CSVPath> itemsToDelete = new HashSet<CSVPath>();
				boolean isCSHole = false;
				boolean neverPublished = false;
				String marketoEaValue = null;
				CSExtendedAttribute marketoEA = null;
				CSVPath csvPath = null;
				String vPath;
	
				for (CSVPath item : csvPathCollection) {
					csvPath = item;
					if (csvPath.isEmpty()) {
						LOGGER.error("Found empty CSVPath in Campaign [" + campaignName + "] asset collection");
						continue;
					}
	
					csFile = csClient.getFile(csvPath);
	
					vPath = csvPath.toString();
					// A missing file or one private to a workarea cannot be shown to other users,
					// so it is dropped from the result and also scheduled for removal from the
					// collection.
					if (csFile == null || csFile.isPrivateToWorkarea()) {
						debug(vPath + ": " +
								(csFile == null ?
										"Failed getting CSFile for CSVPath " + vPath : "This asset is private") + "; will remove this item from the Campaign.");
						// schedule item for unregistration
						itemsToDelete.add(csvPath);
						continue;
					}
	
					assetBase = assetService.getAssetBase(csClient, csFile, isGlobalProject, assetRequest);
					if (assetBase == null) {
						LOGGER.error("NULL Asset is returned for vPath: " + vPath);
						continue;
					}
	
					// an item whose CSFile points to a deleted item is excluded from the Campaign
	
					isCSHole = csFile instanceof CSHole;
					if (isCSHole) {
						debug(vPath + " points to a deleted asset not supported by release 16.2; will remove this item from the Campaign");
						// schedule item for unregistration
						itemsToDelete.add(csvPath);
						continue;
					}
	
					if (beanMapper == null) {
						debug("Bean Mapper is NULL; creating it explicitly");
						beanMapper = new BeanMapper();
					} 
					campaignAsset = (CampaignAsset) beanMapper.map(assetBase, CampaignAsset.class);
	
					// retrieve Campaign Status and add the asset to the result list
	
	                marketoEA = ((CSSimpleFile)csFile).getExtendedAttribute(EA_CHANNEL_MARKETO);
	                marketoEaValue = marketoEA == null ? null : marketoEA.getValue();
	
					marketoEaValue = marketoEaValue == null ? null : marketoEaValue.trim();
	
					// An absent, empty or whitespace-only channel attribute means the asset has
					// never been sent to the campaign.
					neverPublished = StringUtils.isEmpty(marketoEaValue);
	
					CampaignStatus assetCampaignStatus = null;
					CSWorkflowEngine workflowEngine = csClient.getWorkflowEngine();
					// A pending workflow takes precedence over every stored date, so an asset
					// attached to a running campaign workflow is reported as pending even if it
					// was never published.
					if (isFileAttachedToCampaignWorkflow(csFile, workflowEngine)) {
						assetCampaignStatus = CampaignStatus.CAMPAIGN_PENDING;
	
					} else  if (neverPublished) {
	
						assetCampaignStatus = CampaignStatus.CAMPAIGN_NEVER;
	
					} else {
	
						CSSimpleFile csSimpleFile = (CSSimpleFile)csFile;
	
						CSExtendedAttribute marketoUpdateDateEA = ((CSSimpleFile)csFile).getExtendedAttribute(EA_UPDATE_DATE);
						String marketoUpdateDateEaValue = marketoUpdateDateEA == null ? null : marketoUpdateDateEA.getValue();
						marketoUpdateDateEaValue = marketoUpdateDateEaValue == null ? null : marketoUpdateDateEaValue.trim();
	
						if (StringUtils.isEmpty(marketoUpdateDateEaValue)) {
							// article is in Campaign but Marketo update date is missing
							// schedule item for removing from the collection
							debug("File [" + vPath + "] has been published to Campaing yet its Campaign update date is missing; will remove it from the Campaign");
							itemsToDelete.add(csvPath);
							continue;
						}
	
						// The stored date has no time zone, so it is parsed in the default zone of
						// the JVM, which is the zone the content modification date is compared
						// against.
						Date marketoPushDate = getDateFromString(marketoUpdateDateEaValue);
	
						if (marketoPushDate == null) {
							// failed parsing publish date
							// schedule item for removing from the collection
							debug("Failed parsing file [" + vPath + "] Campaign update date [" + marketoUpdateDateEaValue +
									"]; will remove the file from the Campaign");
							itemsToDelete.add(csvPath);
							continue;
						}
	
						Date csFileModDate = csSimpleFile.getContentModificationDate();
	
						if (csFileModDate == null) {
							// failed getting asset modification date
							debug("Failed getting file [" + vPath + "] last update date; will treat the file as NEW");
							assetCampaignStatus = CampaignStatus.CAMPAIGN_NEVER;
						} else {
							// An asset modified strictly after its recorded push date is reported
							// as changed; an equal timestamp counts as published.
							assetCampaignStatus = csFileModDate.after(marketoPushDate) ? CampaignStatus.CAMPAIGN_CHANGED : CampaignStatus.CAMPAIGN_PUBLISHED;
						}
					}
					campaignAsset.setCampaignStatus(assetCampaignStatus);
	
					campaignAssetList.add(campaignAsset);
				} //for
	
				// update Campaign content upon changes
				if (!itemsToDelete.isEmpty()) {
					deleteItems(itemsToDelete, collectionName, "campaign", csContentBranch, csClient);
				}
	
				// add pagination
				totalCount = campaignAssetList.size();
				currentCount = (int)totalCount;
	
				String sort = assetRequest.getSort();
				int offset = assetRequest.getOffset();
				int limit = assetRequest.getLimit();
	
				if (currentCount > 0) {
					Order order = assetRequest.getOrder();
					// Sorting is by name only when the sort key is "NAME" in any case; any other
					// or missing key sorts by modification date.
					if (sort != null && sort.toUpperCase().equals("NAME")) {
						Collections.sort(campaignAssetList, order == Order.ASC? ASSET_NAME_COMPARATOR_ASC : ASSET_NAME_COMPARATOR_DESC);
					} else {
						Collections.sort(campaignAssetList, order == Order.ASC? ASSET_MODDATE_COMPARATOR_ASC : ASSET_MODDATE_COMPARATOR_DESC);
					}
				}
	
				// A negative limit disables paging and returns the whole sorted list; otherwise an
				// offset at or past the total yields an empty page. Example: 25 assets, offset 20,
				// limit 10 gives items 20 to 24 and a current count of 5, while the total count
				// stays 25.
				if (limit > -1) {
					campaignAssetList = offset < totalCount ?
							campaignAssetList.subList(offset, Math.min(offset + limit, currentCount)) :
								new ArrayList<CampaignAsset>();
							currentCount = campaignAssetList.size();
				}
			}
	
		} catch (Exception e) {
			LOGGER.error("Failed getting Campaign [" + campaignName + "] assets", e);
			throw new TeamsiteServiceException("Failed getting Campaign [" + campaignName + "] assets", e);
		} 
		
		campaignAssetsResponse.setItems(campaignAssetList);
		campaignAssetsResponse.setTotalCount(totalCount);
		campaignAssetsResponse.setCurrentCount(currentCount);
		
        return campaignAssetsResponse;
	}

	private boolean isFileAttachedToCampaignWorkflow(CSFile csFile,
			CSWorkflowEngine workflowEngine) throws CSAuthorizationException,
			CSRemoteException, CSInvalidVPathException,
			CSExpiredSessionException, CSException {
		boolean attached = false;
		// A file counts as attached when any related task belongs to a workflow with the campaign
		// orchestration name; the first match ends the search.
		int[] taskIds = csFile.getRelatedTaskIds();
		if (taskIds != null && taskIds.length > 0) {
			for (int taskId : taskIds) {
				CSTask csTask = workflowEngine.getTask(taskId);
				CSWorkflow workflow = csTask.getWorkflow();

				if (workflow != null && "Campaign Orchestration".equals(workflow.getName())) {
					attached = true;
					break;
				}
			}
		}
		return attached;
	}

	/**
	 * Returns null instead of throwing when the text does not match the pattern, and callers treat
	 * null as an unreadable date.
	 */
	public Date getDateFromString(String dateAsString) {
		Date date = null;
		try {
			synchronized (EA_UPDATE_DATE_FORMAT) {
				date = EA_UPDATE_DATE_FORMAT.parse(dateAsString);
			}
		} catch (ParseException pe) {
			LOGGER.error("Failed parsing date '" + dateAsString + "'", pe);
		}
		return date;
	}

	/**
	 * An empty first name sorts before anything and an empty second name after, so empty names
	 * group at the start in ascending order; names otherwise compare ignoring case.
	 */
	public int compareAssetNames(CampaignAsset asset1, CampaignAsset asset2) {
		int diff = 1;
		String assetName1 = asset1.getName();
		String assetName2 = asset2.getName();
		if (StringUtils.isEmpty(assetName1)) {
				diff = -1;
		} else if (StringUtils.isEmpty(assetName2)) {
				diff = 1;
		} else {
			diff = assetName1.toLowerCase().compareTo(assetName2.toLowerCase());
		}
		return diff;
	}

	/**
	 * A missing first date sorts first and a missing second date sorts last, mirroring the name
	 * comparison.
	 */
	public int compareAssetModDates(CampaignAsset asset1, CampaignAsset asset2) {
		int diff = 1;
		Date modDate1 = asset1.getModDate();
		Date modDate2 = asset2.getModDate();
		if (modDate1 == null) {
			diff = -1;
		} else if (modDate2 == null) {
			diff = 1;
		} else {
			diff = modDate1.compareTo(modDate2);
		}
		return diff;
	}

	// Comparator for sorting the list of CampaignAsset by their name, asc
	private final Comparator<CampaignAsset> ASSET_NAME_COMPARATOR_ASC = new Comparator<CampaignAsset>() {
		public int compare(CampaignAsset asset1, CampaignAsset asset2) {
			return compareAssetNames(asset1, asset2);
		}
	};

	// Comparator for sorting the list of CampaignAsset by their name, desc
	private final Comparator<CampaignAsset> ASSET_NAME_COMPARATOR_DESC = new Comparator<CampaignAsset>() {
		public int compare(CampaignAsset asset1, CampaignAsset asset2) {
			// The descending comparators reuse the ascending logic with the arguments swapped.
			return compareAssetNames(asset2, asset1);
		}
	};

	// Comparator for sorting the list of CampaignAsset by their mod date, asc
	private final Comparator<CampaignAsset> ASSET_MODDATE_COMPARATOR_ASC = new Comparator<CampaignAsset>() {
		public int compare(CampaignAsset asset1, CampaignAsset asset2) {
			return compareAssetModDates(asset1, asset2);
		}
	};

	// Comparator for sorting the list of CampaignAsset by their mod date, desc
	private final Comparator<CampaignAsset> ASSET_MODDATE_COMPARATOR_DESC = new Comparator<CampaignAsset>() {
		public int compare(CampaignAsset asset1, CampaignAsset asset2) {
			return compareAssetModDates(asset2, asset1);
		}
	};
	
	@Override
	public List<CampaignInfo> getCampaignList(CSClient csClient) throws TeamsiteServiceException {
		CampaignConnectorService ccs = new CampaignConnectorServiceImpl();
		// Only a single fixed campaign entry is ever returned; the connection check only sets its
		// validity flag.
		boolean isValid = ccs.isCampaignConnectionValid("Marketo", csClient);
		
		CampaignInfo marketoCampaignInfo = new CampaignInfo();
		marketoCampaignInfo.setId("1");
		marketoCampaignInfo.setName("Marketo");
		marketoCampaignInfo.setDescription("Marketo Integration Campaign");
		marketoCampaignInfo.setConnectionValid(isValid);
		
		List<CampaignInfo> campaignList = new ArrayList<CampaignInfo>(1);
		campaignList.add(marketoCampaignInfo);
		
		return campaignList;
	}

    @Override
    public List<CampaignAsset> getCampaignAssetsfromVPaths(String[] vPaths, CSClient csClient, boolean isGlobalProject) {
        List<CampaignAsset> campaignAssets = new ArrayList<CampaignAsset>();
        CSFile campaignAssetFile = null;
        AssetBase assetBase = null;
        CampaignAsset campaignAsset = null;
        AssetServiceImpl assetService = (AssetServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
        try {
            // A missing file or an asset that cannot be mapped is skipped, so the result can be
            // shorter than the input; a null array throws.
            for (String vpath : vPaths) {
                campaignAssetFile = csClient.getFile(new CSVPath(vpath));
                if (campaignAssetFile != null) {
                    assetBase = assetService.getAssetBase(csClient, campaignAssetFile, isGlobalProject, null);
                    if (assetBase != null) {
                        // The mapper is created lazily when none was injected, and the instance is
                        // kept for later calls.
                        if (beanMapper == null) {
                            LOGGER.debug("Bean Mapper is NULL; creating it explicitly");
                            beanMapper = new BeanMapper();
                        }
                        campaignAsset = (CampaignAsset) beanMapper.map(assetBase, CampaignAsset.class);
                        if (campaignAsset != null) {
                            campaignAssets.add(campaignAsset);
                            
                            if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("The campaignAsset with the vpath " + campaignAsset.getVPath()
                                                   + "was retrieved successfully");
                            }
                        }
                    }
                }
            }
            return campaignAssets;
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException in getCampaignAssetsfromVPaths call: Failed to parse asset file", e);
            throw new TeamsiteServiceException("Service.Assets.Error", e);
        } catch (CSException e) {
            LOGGER.error("CSException in getCampaignAssetsfromVPaths call: Unable to retrieve all assets from their respective vpaths", e);
            throw new TeamsiteServiceException("Service.Assets.Error", e);
        }

    }

    @Override
	public byte[] exportResults(String[] assetVPaths, CSClient csClient, ExportFormat format, boolean isGlobal) {
		// Export works on whatever assets could be resolved, so skipped paths are simply absent
		// from the output.
		List<CampaignAsset> assets = getCampaignAssetsfromVPaths(assetVPaths, csClient, isGlobal);
		return ExportUtil.export(format, assets);
	}
	
    // =====================================================================
    
    private VPathCollectionProvider collectionProvider = VPathCollectionProviderFactory.getProvider();

    /** 
     * Modifies a collection whether it exists or not.
     * If the collection exists, removes it and creates it, else creates it.
     *
     * @param collection - A set of valid CSVPath values.
     * @param collectionName - A collection name.
     * @param collectionGroup - A collection group.
     * @param csContentBranch - A CSBranch object representing a content branch
     * @param csClient - CSClient object
     * 
     * @throws VPathCollectionException
     * 
     */
    @Override
    public void saveCollection(Set<CSVPath> collection,
    		String collectionName, String collectionGroup,
    		CSBranch csContentBranch, CSClient csClient)
    				throws VPathCollectionException {
		checkInputParameters(collection, collectionName, collectionGroup, csContentBranch, csClient);

        // Replace is implemented as remove then create, so between the two calls the collection
        // does not exist for concurrent readers.
        removeCollection(collectionName, collectionGroup, csContentBranch);
        createCollection(collection, collectionName, collectionGroup, csContentBranch, csClient);
    }
    
    /** 
     * Removes a collection and all its associations if it exists
     * else if not exists does nothing.
     * 
     *
	 * @param collectionName - A collection name.
	 * @param collectionGroup - A collection group.
	 * @param csContentBranch - A CSBranch object representing a content branch
     * 
     * @throws VPathCollectionException
     */
    @Override
    public void removeCollection(String collectionName, String collectionGroup,
    				CSBranch csContentBranch) throws VPathCollectionException {
    	
        // Associations are deleted before the collection file is removed, since they are looked up
        // through that file.
        if (collectionProvider.isCollectionExisting(collectionName, collectionGroup, csContentBranch)) {
        	deleteCollectionAssociations(collectionName, collectionGroup, csContentBranch);
        	collectionProvider.removeCollection(collectionName, collectionGroup, csContentBranch);
        }
    }
	
	
    //===========================================================================
	
	
    
    /** 
     * Adds validated items to the collection (excluding the duplicates).
     * If the collection does not exist, creates it.
     * Other items in the collection are preserved.
     *
     * @param itemsToAdd - A set of items to add
     * @param collectionName - A collection name.
     * @param collectionGroup - A group
     * @param csContentBranch - A branch the collection belongs to.
     * @param csClient - CSClient object
     * 
     * @return true if the collection is updated, otherwise false (the existing collection remains as is)
     * 
     * @throws VPathCollectionException
     * 
     */
    @Override
    public boolean addItems(Set<CSVPath> itemsToAdd,
    				 String collectionName, String collectionGroup,
                     CSBranch csContentBranch, CSClient csClient)
    		throws VPathCollectionException {
    	
		checkInputParameters(itemsToAdd, collectionName, collectionGroup, csContentBranch, csClient);

    	boolean updated = false;
    	
    	// An empty set of items neither creates the collection nor touches the existing one, and
    	// reports no update.
    	if (itemsToAdd.isEmpty()) {
    		// nothing to do
    	} else if (collectionProvider.isCollectionExisting(collectionName, collectionGroup, csContentBranch)) {
			updated = collectionProvider.addItems(itemsToAdd, collectionName, collectionGroup, csContentBranch);
			// Associations are rebuilt only when the provider reports that the item set changed,
			// so adding only duplicates costs no association work.
			if (updated) {
				setCollectionAssociations(collectionName, collectionGroup, csContentBranch, csClient);
			}
    	} else {
    		// A missing collection is created with the new items, and this always counts as an
    		// update.
    		createCollection(itemsToAdd, collectionName, collectionGroup, csContentBranch, csClient);
    		updated = true;
    	}

		return updated;
    }
    
    /** Removes items from the collection.
     * If the collection does not exist or an item does not belong to it, does nothing. 
     * 
     * @param itemsToDelete - A set of items to remove from the collection
     * @param collectionName - A collection name
     * @param collectionGroup - A group
     * @param csContentBranch - A branch the collection belongs to.
     * @param csClient - A valid open CSClient instance
     * 
     * @return true if the collection is updated, otherwise false
     * 
     * @throws VPathCollectionException
     */
    @Override
    public boolean deleteItems(Set<CSVPath> itemsToDelete,
			   String collectionName, String collectionGroup, 
                CSBranch csContentBranch, CSClient csClient)
    		throws VPathCollectionException {

		checkInputParameters(itemsToDelete, collectionName, collectionGroup, csContentBranch, csClient);

    	boolean updated = false;
    	// Nothing is done for an empty set or a missing collection, and false is returned.
    	if ( (!itemsToDelete.isEmpty()) &&
    		 (collectionProvider.isCollectionExisting(collectionName, collectionGroup, csContentBranch)) ) {
			updated = collectionProvider.deleteItems(itemsToDelete, collectionName, collectionGroup, csContentBranch);
			if (updated) {
				setCollectionAssociations(collectionName, collectionGroup, csContentBranch, csClient);
			}
		}
		
		return updated;
    }
    
	/**
	 * Replaces a collection item with a new item.
	 * 
	 * @param itemToReplace - item to replace
	 * @param replacementItem - item to add instead, NULL/empty value is not allowed
	 * 			(if it needs to be removed, call deleteItems)
	 * @param collectionName - A collection name.
	 * @param collectionGroup - A group
	 * @param csContentBranch - A CSBranch representing the content branch
	 * @param csClient - CSClient object
	 * 
	 * @return true if the item is replaced, otherwise false
	 * @throws VPathCollectionException - is thrown if either item is null/empty or they both are identical.
	 */
    @Override
    public boolean replaceItem(CSVPath itemToReplace, CSVPath replacementItem, String collectionName, 
			String collectionGroup, CSBranch csContentBranch, 
			CSClient csClient)
			throws VPathCollectionException {

		checkInputParameters(collectionName, collectionGroup, csContentBranch, csClient);
    	
		// Both items must be present and non-empty; removal is done through deleteItems instead.
		if ( (itemToReplace == null) || (replacementItem == null) || 
				itemToReplace.isEmpty() || replacementItem.isEmpty() ) {
			
       		debug("Bad parameter: got NULL/empty item(s) for replacement");
			throw new VPathCollectionException("VPathCollectionBLC.badInputParameters");
       	}
       	
		// Replacing an item with itself is rejected rather than treated as a no-op.
		if (itemToReplace.equals(replacementItem)) {
       		debug("Bad parameter: existing and replacement items are identical");
			throw new VPathCollectionException("VPathCollectionBLC.badInputParameters");
		}
		
		boolean replaced = false;
		
		if (isCollectionExisting(collectionName, collectionGroup, csContentBranch)) {
       		Set<CSVPath> collection = collectionProvider.getItems(collectionName, collectionGroup, csContentBranch);
			
			if ( !collection.isEmpty() ) {
				// Only when the old item was present and the new one was not already in the set is
				// the collection rebuilt; if the replacement already exists the collection is left
				// unchanged and false is returned.
				if (collection.remove(itemToReplace)) {
					if ( collection.add(replacementItem) ) {
						// The whole collection is removed and recreated so the association file is
						// rebuilt from the new item set.
						removeCollection(collectionName, collectionGroup, csContentBranch);
						createCollection(collection, collectionName, collectionGroup, csContentBranch, csClient);
						replaced = true;
					}
				}
	    	}
			
		}
		// if collection does not exist or empty, do nothing (no replacement)
		
		return replaced;
    }
    
    
    
    
    /** 
     * Returns items of the collection
     * 
     * @param collectionName - A collection name.
     * @param collectionGroup - A group 
     * @param csContentBranch - A branch the collection belongs to.
     * 
     * @return a set of items in the collection (empty set if no matching collection is found).
     * 
     * @throws VPathCollectionException
     */
    @Override
    public Set<CSVPath> getItems(
			String collectionName, 	String collectionGroup, 
    		CSBranch csContentBranch)
    				throws VPathCollectionException {
    	
		return collectionProvider.isCollectionExisting(collectionName, collectionGroup, csContentBranch) ?
				collectionProvider.getItems(collectionName, collectionGroup, csContentBranch) : new HashSet<CSVPath>();
    }
    
    
    /** 
     * Returns items of the collection which names match a pattern.
     * 
     * @param fileNamePattern - a Java regex - based pattern for matching the asset names.
     * @param collectionName - A collection name.
     * @param collectionGroup - A group 
     * @param csContentBranch - A branch the collection belongs to.
     * 
     * @return a set of items in the collection which names match the pattern (empty set if no matching collection is found or no items matching the pattern).
     * 
     * 		NOTE: the filename extension is not counted.
     * 
     * @throws VPathCollectionException
     */
    @Override
    public Set<CSVPath> getMatchingItems(
    		String fileNamePattern,
			String collectionName, String collectionGroup, 
    		CSBranch csContentBranch)
    				throws VPathCollectionException {

		Set<CSVPath> collection = getItems(collectionName, collectionGroup, csContentBranch);
    	Set<CSVPath> matchingListCollection;
    	
    	// With an empty collection or a blank pattern the set from getItems is returned itself
    	// rather than a copy.
    	if ( collection.isEmpty() || StringUtils.isBlank(fileNamePattern) ) {
    		matchingListCollection = collection;
    	} else {
       		matchingListCollection = new HashSet<CSVPath>(collection.size());
	    	// The pattern is wrapped in wildcards so it matches anywhere in the base name; the
	    	// extension is stripped first, so a pattern that only matches an extension finds
	    	// nothing. Example: pattern "sale" matches "summer_sale.pdf" through its base name
	    	// "summer_sale".
	    	Pattern pattern = Pattern.compile(".*" + fileNamePattern + ".*");
	    	Matcher matcher = null;
	    	for (CSVPath item : collection ) {
				matcher = pattern.matcher(FilenameUtils.getBaseName(item.getName()));
				if (matcher.matches()) {
					matchingListCollection.add(item);
				}
	    	}
    	}
    	
		return matchingListCollection;
    	
    }
    
    
    /**
     * Checks if a collection exists
     * Even if the method throws no exceptions, the existence of a collection
     * is not guaranteed if in parallel thread it is being removed. 
     *  
	 * @param collectionName - A collection name.
	 * @param collectionGroup - A collection group
	 * @param csContentBranch - A CSBranch object representing a content branch
     * 
     * @return true if the collection exists, else false
     * 
     * @throws VPathCollectionException
     */
    @Override
    public boolean isCollectionExisting(String collectionName, String collectionGroup,
    							CSBranch csContentBranch) throws VPathCollectionException {
    	
        return collectionProvider.isCollectionExisting(collectionName, collectionGroup, csContentBranch);
    }
    
    /**
     * Checks if a collection contains an item.
     *  
	 * @param itemToCheck - item to check
	 * @param collectionName - A collection name.
	 * @param collectionGroup - A collection group.
	 * @param csContentBranch - A CSBranch object representing a content branch
     * 
     * @return true if the collection exists and contains the item, else false
     * 
     * @throws VPathCollectionException - if the item to check is NULL or the collection lookup fails
     */
    @Override
    public boolean isInCollection(CSVPath itemToCheck, String collectionName, String collectionGroup,
    							CSBranch csContentBranch) throws VPathCollectionException {
    	
		if (itemToCheck == null) {
    		LOGGER.error("Bad parameter: got NULL value as item to check");
			throw new VPathCollectionException("VPathCollectionBLC.badInputParameters");
    	}
		return collectionProvider.isInCollection(itemToCheck, collectionName, collectionGroup, csContentBranch);
    }
    
    /** Creates a new collection of items and its associations.
     * 
     * @param collection - an collection of CSVPath objects, each representing a collection item
     * @param collectionName - A collection name.
     * @param collectionGroup - A collection group.
     * @param csContentBranch - A branch the collection belongs to.
	 * @param csClient - CSClient object 
     * 
     * @throws VPathCollectionException
     */
	private void createCollection(Set<CSVPath> collection, 
    		String collectionName, String collectionGroup,
    		CSBranch csContentBranch, CSClient csClient)
    				throws VPathCollectionException {
		collectionProvider.createCollection(collection, collectionName, collectionGroup, csContentBranch);
		setCollectionAssociations(collection, collectionName, collectionGroup, csContentBranch, csClient);
	}
    

    private void deleteCollectionAssociations(String collectionName, String collectionGroup, CSBranch csContentBranch)
    		throws VPathCollectionException {
        CSSimpleFile collectionCSSimpleFile = collectionProvider.getCollectionCSSimpleFile(collectionName, collectionGroup, csContentBranch);
        try {
            // Only associations of this relation name are removed; other associations of the
            // collection file are left in place.
            collectionCSSimpleFile.deleteParentAssociations("Campaign.Collection");
        } catch (Exception e) {
			LOGGER.error("Failed deleting associations for the collection file: " + collectionCSSimpleFile.getVPath().toString(), e);
			throw new VPathCollectionException("VPathCollectionBLC.associationDeleteFailed");
        }
    }
    
	/**
	 * Reads the collection and sets its associations.
	 * Existing associations are deleted first.
	 * 
	 * @param collectionName - A collection name.
	 * @param collectionGroup - A collection group.
	 * @param csContentBranch - A branch the collection belongs to.
	 * @param csClient - CSClient object
	 * @throws VPathCollectionException
	 */
	private void setCollectionAssociations(String collectionName, String collectionGroup,
			CSBranch csContentBranch, CSClient csClient)
			throws VPathCollectionException {
		Set<CSVPath> collection = collectionProvider.getItems(collectionName, collectionGroup, csContentBranch);
    	setCollectionAssociations(collection, collectionName, collectionGroup, csContentBranch, csClient);
	}
    
	/** Sets a collection file associations.
	 * Existing associations are deleted first.
	 * Each item is resolved as a file, or else as a vpath associatable;
	 * an item that cannot be resolved either way makes the method fail.
	 * 
	 * @param collection - A collection to process
	 * @param collectionName - A collection name.
	 * @param collectionGroup - A collection group.
	 * @param csContentBranch - A branch the collection belongs to.
	 * @param csClient - CSClient object
	 * @throws VPathCollectionException
	 */
	private void setCollectionAssociations(Set<CSVPath> collection,
    		String collectionName, String collectionGroup,
    		CSBranch csContentBranch, CSClient csClient)
    				throws VPathCollectionException {
        // The collection file is fetched before its old associations are deleted; the list of new
        // associations is then built from scratch, so associations always mirror exactly the
        // current items.
        CSSimpleFile collectionCSSimpleFile = collectionProvider.getCollectionCSSimpleFile(collectionName, collectionGroup, csContentBranch);
        deleteCollectionAssociations(collectionName, collectionGroup, csContentBranch);
        
        List<CSAssociatable> csAssociableList = new ArrayList<CSAssociatable>(collection.size());
        CSFile csFile = null;
        for (CSVPath csvPath: collection) {
        	CSAssociatable associatable = null;
        	try {
        		// An item is first resolved as a file; a lookup exception is swallowed here so the
        		// vpath associatable can be tried next.
        		associatable = csClient.getFile(csvPath);
        	} catch (CSException e) {
        		debug("Failed getting csAssociable for path '" + csvPath.toString() + "'; will use another approach.");
        	}
        	if (associatable == null) {
        		// If neither lookup resolves the item the whole operation fails, after the old
        		// associations were already deleted, leaving the collection file without
        		// associations.
        		associatable = csClient.getVpathAssociatable(csvPath);
        		if (associatable == null) {
        			LOGGER.error("Failed getting association of file: '" + csvPath.toString()
        					+ " to create for collection '" + collectionName + "' (group [" + collectionGroup
        					+ "') in branch '" + csContentBranch.getVPath().toString() + "'");
        			throw new VPathCollectionException("VPathCollectionBLC.associationCreateFailed");
        		}
        	}
        	csAssociableList.add(associatable);
        }
        CSAssociatable[] csAssociableArray = null;
        
        // An empty item set leaves the collection with no associations, which is a valid state and
        // not an error.
        if (csAssociableList.isEmpty()) {
        	debug("No valid references found in the Collection '" + VPathCollectionProviderImpl.getCollectionRelativePath(collectionName, collectionGroup) + 
        			"'; no new associations are created.");
        	
        } else {
        	// convert to array
           
            csAssociableArray = new CSAssociatable[csAssociableList.size()];
            csAssociableArray = (CSAssociatable[]) csAssociableList.toArray(csAssociableArray);
            try {
            	// All associations are created in one call with the relation name shared with
            	// deleteCollectionAssociations, so both must keep the same name.
            	collectionCSSimpleFile.createParentAssociations(csAssociableArray, "Campaign.Collection", false);
			} catch (Exception e) {
				LOGGER.error("Failed creating associations for the collection file: " + collectionCSSimpleFile.getVPath().toString(), e);
				throw new VPathCollectionException("VPathCollectionBLC.associationCreateFailed");
			}
        }
	}

	/**
	 * Checks input parameters for nulls or invalid data
	 * 
	 * @param collectionName - A collection name
	 * @param collectionGroup - The collection group
	 * @param csContentBranch - Branch of the collection
	 * @param csClient - CSClient object
	 * 
	 * @throws VPathCollectionException is thrown if bad input parameter is found
	 */
	private void checkInputParameters(String collectionName,
			String collectionGroup, CSBranch csContentBranch, CSClient csClient)
			throws VPathCollectionException {

		// The client is checked here; the name, group and branch checks are delegated to the
		// provider.
		if (csClient == null) {
			LOGGER.error("Bad parameter; csClient is NULL");
			throw new VPathCollectionException("VPathCollectionBLC.badInputParameters");
		}
		
		VPathCollectionProviderImpl.checkInputParameters(collectionName, collectionGroup,
				csContentBranch);
    }
    

	/**
	 * Checks input parameters for nulls or invalid data, also checks for null items in a list
	 * 
	 * @param items - A collection of valid CSVPath values
	 * @param collectionName - A collection name
	 * @param collectionGroup - The collection group
	 * @param csContentBranch - Branch of the collection
	 * @param csClient - CSClient object
	 * 
	 * @throws VPathCollectionException is thrown if bad input parameter is found
	 */
	private void checkInputParameters(Set<CSVPath> items, String collectionName,
			String collectionGroup, CSBranch csContentBranch, CSClient csClient)
			throws VPathCollectionException {

		// A null item anywhere in the set is rejected before any change, so collection operations
		// never store a null path.
		if ( (items == null) || items.contains(null) ) {
			LOGGER.error("Bad parameter; provided Set of items to process is NULL or contains prohibited NULL item");
			throw new VPathCollectionException("VPathCollectionBLC.badInputParameters");
		}
	    
		checkInputParameters(collectionName, collectionGroup,
				csContentBranch, csClient);
    
    }


	/**
	 * Parses the provided vPath and creates CSVPath object.
	 * If the passed vPath is valid, returns a new CSVPath object.
	 * Else returns null.
	 * 
	 * @param vPath - An item vPath in the format accepted by the CSVPath
     * 
     * @return not-null non-empty CSVPath for the provided not-blank vPath, else null
     * 
     */
    private CSVPath pathToCSVPath(String vPath) {
    	CSVPath csvPath = null;
    	
    	// A blank string or one that the path parser yields as empty maps to null so callers can
    	// skip it.
    	if (StringUtils.isNotBlank(vPath)) {
			csvPath = new CSVPath(vPath);
			if (csvPath.isEmpty()) {
				csvPath = null;
			}
    	}
    	
    	return csvPath;
    }

    
    /**
	 * Creates a set of CSVPath item paths from a List of vPaths.
	 * For each item the provided vPath is validated.
	 * 
	 * @param vPathList - A List of item vPaths in a the format accepted by the CSVPath
     * 
     * @return HashSet of the valid CSVPath values (empty set if no valid items found).
     * 
     * @throws VPathCollectionException 
     * 
     */
    private Set<CSVPath> pathListToCSVPathSet(List<String> vPathList) throws VPathCollectionException {
		Set<CSVPath> collection = new HashSet<CSVPath>();

		// A null or empty list gives an empty set; for the replace action this clears the
		// collection.
		if (CollectionUtils.isNotEmpty(vPathList)) {
			CSVPath csvPath = null;
			for (String vPath: vPathList) {
				csvPath = pathToCSVPath(vPath);
				// Invalid paths are logged and skipped rather than failing the request, so a
				// replace with only invalid paths empties the collection.
				if (csvPath == null) {
					LOGGER.error("Failed getting CSVPath for vPath '" + vPath + "'");
				} else {
		            collection.add(csvPath);
				}
			}
		}
		return collection;
    }
    
	/**
	 * If debug logging is enabled, log this message
	 * 
	 * @param message - message to be logged
	 */
	private static void debug (String message) {
		// The level check avoids passing work to the logger when debug output is off.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(message);
		}
	}

	
	
	}
