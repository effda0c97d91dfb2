/*
 * Exposes HTTP endpoints under /campaign for creating, listing, reading and soft-deleting
 * campaigns, and for changing, listing, checking and exporting the assets tied to a campaign's
 * collateral. Campaign records go through the injected BaseCampaignService together with the
 * channel and lead list services. Asset endpoints build an AssetRequest from the current request
 * with AssetRequestBuilder and pass it to the CampaignService returned by
 * getService(RequestType.CAMPAIGN), usually with a client from getCSClient(). Deleting through
 * DELETE /{campaignId} only marks a campaign inactive and saves it, so it leaves the active-only
 * listing but can still be loaded by id.
 */
package com.hp.wcm.wcmservice.controller;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.model.CampaignAsset;
import com.hp.wcm.wcmservice.model.CampaignSyndicationForm;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.AssetRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.CampaignService;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.campaign.AbstractCollateral;
import com.melvaza.livesite.campaign.Campaign;
import com.melvaza.livesite.campaign.CampaignChannel;
import com.melvaza.livesite.campaign.CampaignCollateral;
import com.melvaza.livesite.campaign.LeadList;
import com.melvaza.livesite.campaign.model.CampaignInfo;
import com.melvaza.livesite.campaign.request.CampaignRequest;
import com.melvaza.livesite.campaign.request.SelectedCampaignChannels;
import com.melvaza.livesite.campaign.response.CampaignResponse;
import com.melvaza.livesite.campaign.service.ChannelService;
import com.melvaza.livesite.campaign.service.LeadListService;
import com.melvaza.livesite.campaign.service.impl.BaseCampaignService;
import com.melvaza.livesite.campaign.utils.CampaignUtil;
import com.melvaza.livesite.dao.SearchArgument;
import com.melvaza.model.StatusResponse;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/campaign")
public class CampaignController extends AbstractWCMController {

    private static final Log LOGGER = LogFactory.getLog(CampaignController.class);

    @Autowired
    private BaseCampaignService campaignService;

    @Autowired
    private ChannelService channelService;

    @Autowired
    private LeadListService leadListService;

    /**
     * Permission lookup keyed by plain method name, built once when the class loads and shared by
     * every instance; keys carry no parameter types, so the two deleteCampaign methods share one
     * entry, and each listed name maps to ALWAYS_ALLOWED.
     */
    private static Map<String, PermissionsOperation> commonFunctionsMethodToOperationMap = new HashMap<String, PermissionsOperation>();
    static {
    	commonFunctionsMethodToOperationMap.put("createNewCampaign", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("getCampaigns", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("getCampaignDetails", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("deleteCampaign", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("getCampaignChannelsDetails", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("changeCampaignAssets", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("getCampaignAssets", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("getCampaignList", PermissionsOperation.ALWAYS_ALLOWED);
    	commonFunctionsMethodToOperationMap.put("export", PermissionsOperation.ALWAYS_ALLOWED);
    
    }
    
    /**
     * Hands back the static map itself rather than a copy, so any change made through it is seen
     * by every later caller.
     */
    @Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return commonFunctionsMethodToOperationMap;
	}
    
    /**
     * Builds a campaign in three passes over the request: resolve the selected channel reference
     * ids against all known channels, attach lead lists to setup channels that have an audience,
     * then deserialize each channel's collateral form. The selectedChannels and setupChannels
     * lists must be non-null, since size() is called on them directly.
     */
    @RequestMapping(method = RequestMethod.POST)
    public @ResponseBody Campaign createNewCampaign(@RequestBody CampaignRequest campaignReq) throws JSONException {

        // Both lookups are rebuilt on every call from a fresh channelService.getAll(), and the
        // collateral map wraps each channel's available collateral in a new CampaignCollateral, so
        // setting an instance below touches only this request's wrapper.
        HashMap<String, CampaignCollateral> campCollateralMap = campaignCollateralMap();
        HashMap<String, CampaignChannel> campChannelMap = campaignChannelMap();
        Campaign c = new Campaign(campaignReq.getCampaignId());
        List<CampaignChannel> selectedChannels = new ArrayList<CampaignChannel>();
        c.setName(campaignReq.getName());
        c.setDescription(campaignReq.getDescription());

        List<SelectedCampaignChannels> selectedChannelsRefIds = campaignReq.getSelectedChannels();
        CampaignChannel ccTemp;
        for (int i = 0; i < selectedChannelsRefIds.size(); i++) {
            SelectedCampaignChannels selectedChannel = selectedChannelsRefIds.get(i);
            ccTemp = campChannelMap.get(selectedChannel.getChannelReferenceId());
            selectedChannels.add(ccTemp);
        }

        List<SelectedCampaignChannels> setupChannels = campaignReq.getSetupChannels();
        for (int i = 0; i < setupChannels.size(); i++) {
            SelectedCampaignChannels channelSetup = setupChannels.get(i);
            String cRefId = channelSetup.getChannelReferenceId();
            // findById yields a position in selectedChannels, so a setup entry can only target a
            // channel that also appears in the selected list.
            ccTemp = selectedChannels.get(CampaignUtil.findById(selectedChannels, cRefId));
            // Lead list ids sent for a channel without an audience are ignored.
            if (ccTemp.getHasAudience()) {
                List<String> leadListArr = channelSetup.getLeadListIdArray();
                List<LeadList> leadList = new ArrayList<LeadList>();
                for (String leadListId : leadListArr) {
                    // Each id is resolved one at a time through the lead list service, and the
                    // list keeps the request's order.
                    leadList.add(leadListService.findById(leadListId));
                }
                ccTemp.setSelectedLeadLists(leadList);
            }
        }
        String setUpCollaterals = campaignReq.getSetupCollaterals();
        // setupCollaterals arrives as JSON array text; each element must be an object with a
        // channelReferenceId string and a searlizedFormData object, otherwise the casts below
        // throw ClassCastException.
        JSONArray selectedCollateralJSONArray = new JSONArray(setUpCollaterals);
        for (int i = 0; i < selectedCollateralJSONArray.length(); i++) {
            JSONObject j = (JSONObject) selectedCollateralJSONArray.get(i);
            String cRefId = j.get("channelReferenceId").toString();
            JSONObject searlizedFormData = (JSONObject) j.get("searlizedFormData");
            ccTemp = selectedChannels.get(CampaignUtil.findById(selectedChannels, cRefId));
            CampaignCollateral tempCampaignCollateral = campCollateralMap.get(cRefId);
            // The fresh instance is used only for its runtime class, which tells Jackson which
            // concrete collateral type to build from the form data.
            AbstractCollateral absCollateral = tempCampaignCollateral.createCollateralInstance();
            try {
                JsonFactory jFactory = new JsonFactory();
                ObjectMapper mapper = new ObjectMapper();
                // The org.json object is turned back into text so Jackson can parse it into that
                // class.
                JsonParser jParser = jFactory.createJsonParser(searlizedFormData.toString());
                tempCampaignCollateral.setCollateralInstance(mapper.readValue(jParser, absCollateral.getClass()));
                ccTemp.setSelectedCollateral(tempCampaignCollateral);
                // The collateral is kept on the channel both as an object and as Java-serialized
                // bytes, so its type must be Serializable.
                ccTemp.setCollateralInstanceSerialized(SerializationUtils.serialize(tempCampaignCollateral.getCollateralInstance()));

            }
            catch (JsonParseException e) {
                LOGGER.error("Unable to parse collateral JSON", e);
                throw new JSONException("Unable to parse collateral JSON for channel " + cRefId);
            }
            catch (IOException e) {
                LOGGER.error("Error in reading JSON from collateral JSON", e);
                throw new JSONException("Error in reading JSON from collateral JSON for channel " + cRefId);
            }
        }
        c.setSelectedChannels(selectedChannels);

        // New campaigns start active, which is what the listing in getCampaigns filters on.
        c.setActive(true);

        campaignService.save(c);
        return c;
    }

    /**
     * Returns only campaigns whose active field is true, each with its channels;
     * changeCampaignAssets also calls this directly to find pages still used by active campaigns.
     */
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody List<CampaignResponse> getCampaigns() throws Exception {
        List<SearchArgument> searchArguments = new ArrayList<SearchArgument>(1);
        SearchArgument searchArg = SearchArgument.create("active", 4, true);
        searchArguments.add(searchArg);
        List<Campaign> campaigns = campaignService.getCampaignsWithChannels(searchArguments);
        return CampaignUtil.getCampaignsResponse(campaigns);
    }

    @RequestMapping(value = "{campaignId}/details", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CampaignResponse getCampaignDetails(@PathVariable("campaignId") String campaignId) throws Exception {
        Campaign c = campaignService.findById(campaignId);
        CampaignUtil.populateCollaterals(c);
        return CampaignUtil.createCampaignResponse(c);
    }

    /**
     * Soft delete: the campaign is reloaded, its collaterals filled in, then saved with active set
     * to false, and the updated object is returned as the response.
     */
    @RequestMapping(value = "{campaignId}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody Campaign deleteCampaign(@PathVariable("campaignId") String campaignId) throws Exception {
        Campaign c = campaignService.findById(campaignId);

        CampaignUtil.populateCollaterals(c);

        c.setActive(false);
        campaignService.save(c);
        return c;
    }

    /**
     * Returns the channels exactly as loaded, without the populateCollaterals step that
     * getCampaignDetails performs.
     */
    @RequestMapping(value = "{campaignId}/channels", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody List<CampaignChannel> getCampaignChannelsDetails(@PathVariable("campaignId") String campaignId) throws Exception {
        Campaign c = campaignService.findById(campaignId);
        return c.getSelectedChannels();
    }

    /**
     * Publishes the campaign assets described by the given form. When the form
     * has no creator, the value of the "iw_user" cookie is used instead.
     * 
     * @param campaignSyndicationForm
     *            - includes the needed information to generate the request
     *            package
     * @return JobStatus that reflects the status of the operation.
     */
    @RequestMapping(value = "/submit", method = RequestMethod.POST)
    public @ResponseBody
    JobStatus submit(@RequestBody CampaignSyndicationForm campaignSyndicationForm) {

        // StringUtils.isEmpty is true for both null and "", so either falls back to the cookie
        // read from the request field inherited from the base controller.
        if (StringUtils.isEmpty(campaignSyndicationForm.getCreator())) {
            String creator = WorkflowUtils.getCookieValue(request.getCookies(), "iw_user");
            log.debug("Creator Name is empty; using the cookie \"iw_user\" value [" + creator + "] instead");
            campaignSyndicationForm.setCreator(creator);
        }

        CampaignService service = (CampaignService) getService(RequestType.CAMPAIGN);
        return service.publishCampaignAssets(getCSClient(), campaignSyndicationForm);

    }

    /**
     * This is the endpoint method that can receives the generic requests from
     * the user interface. Requests change the collection of assets listed for
     * a Campaign.
     * 
     * @param projectId
     *            the identifier of the project
     * @param action
     *            type of job to perform; for "purge" the pages with an active
     *            campaign are skipped, for "append" the unmigrated pages are
     *            skipped
     * @param global
     * 			  to find out whether its a campaign collateral or an asset
     * @param campaignName 
     * 			  Name of the campaign collateral
     * @param rawCollectionData
     *            list of encoded URLs to be used in processing the request
     * @return StatusResponse representing the status of the operation.
     */
    @RequestMapping(value = "/{projectId}/do/{action}", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    StatusResponse changeCampaignAssets(@PathVariable String projectId, @PathVariable String action,
    		@RequestParam(required = false, defaultValue = "false") Boolean global, @RequestParam(value = "campaign", required = false, defaultValue = "__CAMPAIGN_COLLATERAL__") String campaignName,
			@RequestParam(required = false, defaultValue = "false") Boolean pagesSelected,
            final @Valid @RequestBody List<String> rawCollectionData) throws Exception {
    	// The request body must not be null: with a null body collectionData stays null and size()
    	// below throws. Empty strings are dropped before decoding, so the counts are taken over
    	// real entries only.
    	List<String> collectionData = rawCollectionData;
    	if(rawCollectionData != null && !rawCollectionData.isEmpty()) {
    		collectionData = new ArrayList<String>(rawCollectionData.size());
    		for(String url:rawCollectionData) {
    			if(StringUtils.isNotEmpty(url)) {
    				collectionData.add(RequestBuilder.decodeURL(url));
    			}
    		}
    	}
    	// Example: a body of three URLs where one is "" gives originalAssetsCount 2; if "purge"
    	// then removes one page still held by an active campaign, modifiedAssetsCount is 1, and
    	// both numbers go into the response.
    	int originalAssetsCount = collectionData.size();
    	if ("purge".equals(action)) {
    		// getCampaigns() is called as a plain method here and declares Exception, which is why
    		// this endpoint declares it too; removeAll drops every copy of each matching page.
    		List<String> pagesWithCampaigns = CampaignUtil.getPagesWithActiveCampaign(collectionData, getCampaigns());
    		collectionData.removeAll(pagesWithCampaigns);
    	} else if("append".equals(action)) {
    		List<String> unMigratedPages = CampaignUtil.getUnMigratedPages(getCSClient(), collectionData);
    		collectionData.removeAll(unMigratedPages);
    	}
    	int modifiedAssetsCount = collectionData.size();
    	AssetRequestBuilder requestBuilder = (AssetRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.ASSETS, request);
    	// The action is not stored on the request; it goes to the service as its own argument,
    	// next to the campaign name, which is "__CAMPAIGN_COLLATERAL__" when the parameter is
    	// absent.
    	requestBuilder.projectId(projectId).global(global);
        CampaignService service = (CampaignService) getService(RequestType.CAMPAIGN);
        StatusResponse statusResponse = service.changeCampaignAssets((AssetRequest) requestBuilder.buildRequest(), campaignName, collectionData, action);
        return CampaignUtil.buildCollateralResponse(originalAssetsCount, modifiedAssetsCount, statusResponse, action);
    }

    /**
     * Reuses the asset-change service call with a null collection and the action "delete", and
     * returns the service's status directly, with no asset counting.
     */
    @RequestMapping(value = "/{projectId}/delete", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    StatusResponse deleteCampaign(@PathVariable String projectId, @RequestParam(required = false, defaultValue = "false") Boolean global, @RequestParam(value = "campaign", required = false, defaultValue = "__CAMPAIGN_COLLATERAL__") String campaignName) {
    	AssetRequestBuilder requestBuilder = (AssetRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.ASSETS, request);
    	requestBuilder.projectId(projectId).global(global);
        CampaignService service = (CampaignService) getService(RequestType.CAMPAIGN);
        return service.changeCampaignAssets((AssetRequest) requestBuilder.buildRequest(), campaignName, null, "delete");
    }

    /**
     * This is the annotated method that will retrieve the campaign assets, it
     * uses the configuration and attributes of the method to return a generic
     * PaginationResponse Object which can be transform by spring to a JSON
     * object.
     * 
     * @param projectId
     *            the identifier of the project
     * @param global
     * 			  to find out whether its a campaign collateral or an asset
     * @param campaignName 
     * 			  Name of the campaign collateral
     * @param query
     *            the optional query attribute.
     * @param sort
     *            the type of sorting expected
     * @param offset
     *            the starting point for the listing.
     * @param limit
     *            the number of assets to retrieve.
     * @return PaginationResponse that reflects one page of the data.
     */
    @RequestMapping(value = "/{projectId}/assets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<CampaignAsset> getCampaignAssets(@PathVariable String projectId,
    		@RequestParam(required = false, defaultValue = "false") Boolean global,
    		@RequestParam(value = "campaign", required = false, defaultValue = "__CAMPAIGN_COLLATERAL__") String campaignName,
    		@RequestParam(required = false) String query, @RequestParam(defaultValue = "-modDate", required = false) String sort,
    		@RequestParam(defaultValue = "0", required = false) Integer offset,
            @RequestParam(defaultValue = "10", required = false) Integer limit) {
    	
    	// query may be null; absent paging parameters default to sort "-modDate", offset 0 and
    	// limit 10, so offset=20&limit=10 asks for up to ten assets starting at position 20.
    	AssetRequestBuilder requestBuilder = (AssetRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.ASSETS, request).query(query)
                .pagination(sort, offset, limit);
    	
        requestBuilder.projectId(projectId).global(global);
        CampaignService service = (CampaignService) getService(RequestType.CAMPAIGN);
        return service.getCampaignAssets((AssetRequest) requestBuilder.buildRequest(), campaignName);
    }
    
    /**
     * Unlike getCampaigns, this goes through the CampaignService with the current client and
     * returns CampaignInfo summaries, not CampaignResponse objects.
     */
    @RequestMapping(value = "/list", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    List<CampaignInfo> getCampaignList() {

        CSClient csClient = getCSClient();
        CampaignService service = (CampaignService) getService(RequestType.CAMPAIGN);
        return service.getCampaignList(csClient);

    }

    /**
     * Method that will verify if a folder exist based on the provided path.
     * 
     * @param projectId
     *            the identifier of the project
     * @param vpath
     *            the encoded path of the folder.
     * @param global
     * 			  to find out whether its a campaign collateral or an asset
     * @param campaignName 
     * 			  Name of the campaign collateral
     * @return boolean true if the folder exist.
     */
    @RequestMapping(value = "/{projectId}/contains", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    boolean doesFolderExist(@PathVariable String projectId, @RequestParam(required = true) String vpath, @RequestParam(required = false, defaultValue = "false") Boolean global, @RequestParam(value = "campaign", required = false, defaultValue = "__CAMPAIGN_COLLATERAL__") String campaignName) throws BranchConfigException,
            VPathCollectionException {
		// required=true rejects a missing vpath, but a present empty value still gets here; it is
		// passed to the service as null, and any other value is decoded with VPathEncodeUtil
		// first.
		if (StringUtils.isEmpty(vpath)) {
			vpath = null;
		} else {
			vpath = VPathEncodeUtil.decode(vpath);
		}
    	AssetRequestBuilder requestBuilder = (AssetRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.ASSETS, request);
        requestBuilder.projectId(projectId).global(global);
        CampaignService service = (CampaignService) getService(RequestType.CAMPAIGN);
        AssetRequest assetRequest = (AssetRequest) requestBuilder.buildRequest();
        return service.containsCampaignAsset(assetRequest, campaignName, vpath);
    }

    /**
     * Export the given assets in the requested format.
     * @param request
     *            the object that contains the request attributes
     * @param format
     *            the format that user choose
     * @param vPaths
     *            the list of assets that needs to be exported
     * @param isGlobal
     * 			  Flag to check whether it's global or sand box asset request  
     * @return byte [] that reflects the exported list of assets.
     */
    @RequestMapping(value = "/assets/export/{format}", method = RequestMethod.POST)
    @ResponseBody
    public byte[] export(HttpServletRequest request, @PathVariable String format, @RequestBody String[] vPaths, @RequestParam(required = false, defaultValue = "false") boolean isGlobal) {
        CampaignService campaignservice = (CampaignService) getService(RequestType.CAMPAIGN);
        CSClient csClient = getCSClient();
        // getFormat returns null for a name it does not recognise; that case ends the request with
        // a message key instead of reaching the service.
        ExportFormat exportFormat = ExportFormat.getFormat(format);
        if(exportFormat == null){
            LOGGER.error("The mentioned format " + format + " isn't supported");
            throw new TeamsiteControllerException("Service.Export.Format.Unsupported.Error");
        }
        
        return campaignservice.exportResults(vPaths, csClient, exportFormat, isGlobal);

    }

    /**
     * One entry per channel reference id; if two channels share an id, HashMap.put keeps the later
     * one.
     */
    private HashMap<String, CampaignCollateral> campaignCollateralMap() {
        HashMap<String, CampaignCollateral> theMap = new HashMap<String, CampaignCollateral>();
        for (CampaignChannel cr : getListOfAllCampaignChannels()) {
            theMap.put(cr.getChannelReferenceId(), new CampaignCollateral(cr.getAvailableCollateral()));
        }
        return theMap;
    }

    /**
     * Maps each channel reference id to the channel object from the service, so createNewCampaign
     * edits and saves those objects; duplicate ids keep the last channel.
     */
    private HashMap<String, CampaignChannel> campaignChannelMap() {
        HashMap<String, CampaignChannel> theMap = new HashMap<String, CampaignChannel>();
        for (CampaignChannel cc : getListOfAllCampaignChannels()) {
            theMap.put(cc.getChannelReferenceId(), cc);
        }
        return theMap;
    }

    /**
     * Not cached: each call goes to channelService.getAll(), so createNewCampaign reads the
     * channel list twice.
     */
    private List<CampaignChannel> getListOfAllCampaignChannels() {
        return channelService.getAll();
    }
    
    /**
     * Check if campaign name is unique or not
     * @param campaignName - name of the campaign that needs to be checked 
     * @return Map with the "isUnique" flag
     */
    @RequestMapping(value="{campaignName}/validate-form", method = RequestMethod.GET , produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody Map<String,Boolean> validateForm(@PathVariable("campaignName") String campaignName) {
    	// The initial true is always replaced by the service result, so the JSON is {"isUnique":
    	// true} or {"isUnique": false}; singletonMap gives an immutable one-entry map.
    	Boolean isUnique = new Boolean(true);
    	isUnique = new Boolean(campaignService.validateForm(campaignName));
		return Collections.singletonMap("isUnique", isUnique);
    }
    
}
