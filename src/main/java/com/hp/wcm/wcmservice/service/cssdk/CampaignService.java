package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.WorkflowServiceException;
import com.hp.wcm.wcmservice.model.CampaignAsset;
import com.hp.wcm.wcmservice.model.CampaignSyndicationForm;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.campaign.model.CampaignInfo;
import com.melvaza.model.StatusResponse;
import com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionException;

import java.util.List;
import java.util.Set;

/**
 * Campaign operations and the constants for campaign metadata keys, collection names and message
 * keys.
 */
public interface CampaignService extends Service {

    /**
     * This is the key used to look up the campaign publish model setting.
     */
    public static final String CAMPAIGN_PUBLISH_MODEL = "campaign.publish.model";
    /**
     * This is the workflow name used for campaign runs. It must match the workflow as it is
     * configured on the server.
     */
    public static final String CAMPAIGN_WORKFLOW_NAME = "Campaign Orchestration";
    
    // EA prefix
    public static final String CAMPAIGN_EA_PREFIX = "TeamSite/Metadata/Campaign Channel";

    // Marketo Campaign EA
    public static final String EA_CHANNEL_MARKETO = CAMPAIGN_EA_PREFIX.concat("/marketo");

    // Marketo Campaign ID EA
    public static final String EA_ID = EA_CHANNEL_MARKETO.concat("/id");

    // Marketo Campaign Folder ID EA
    public static final String EA_FOLDER_ID = EA_CHANNEL_MARKETO.concat("/folder/id");
    
    /**
     * This extended attribute sits under the Marketo channel prefix, so its full key is
     * "TeamSite/Metadata/Campaign Channel/marketo/updatedDate".
     */
    public static final String EA_UPDATE_DATE = EA_CHANNEL_MARKETO.concat("/updatedDate");
    
    // Lead Variable Name
    public static final String EMAIL_FLAG_VARIABLE = "EmailFlag";
    
    // Collection group and dependencies
    public static final String CAMPAIGN_COLLECTION_GROUP = "campaign";
    /**
     * This is the collection dependency name. It is kept apart from the collection group name
     * "campaign".
     */
    public static final String CAMPAIGN_COLLECTION_DEPENDENCY = "Campaign.Collection";
    
    /**
     * This and the keys below are message keys, not messages. Each one must exist in the message
     * resources that resolve them.
     */
    public static final String UNSUPPORTED_CAMPAIGN_ACTION = "CampaignListService.unsupportedAction";
    /**
     * The keys prefixed with VPathCollectionBLC report failures of the vpath collection operations
     * declared below.
     */
    public static final String BAD_INPUT_PARAMETERS = "VPathCollectionBLC.badInputParameters";
    public static final String COLLECTION_FILE_READ_FAILED = "VPathCollectionBLC.fileReadFailed";
    public static final String COLLECTION_FILE_WRITE_FAILED = "VPathCollectionBLC.fileWriteFailed";
    public static final String COLLECTION_FILE_DELETE_FAILED = "VPathCollectionBLC.fileDeleteFailed";
    public static final String COLLECTION_FILE_CHECK_FAILED = "VPathCollectionBLC.fileCheckFailed";
    public static final String COLLECTION_FILE_NOT_FOUND = "VPathCollectionBLC.fileNotFound";
    public static final String UNEXPECTED_COLLECTION_FILE_FOUND = "VPathCollectionBLC.unexpectedFileFound";
    public static final String COLLECTION_FILE_WRONG_DATA = "VPathCollectionBLC.fileWrongDataFormat";
    public static final String COLLECTION_FILE_ASSOCIATION_CREATE_FAILED = "VPathCollectionBLC.associationCreateFailed";
    public static final String COLLECTION_FILE_ASSOCIATION_UPDATE_FAILED = "VPathCollectionBLC.associationUpdateFailed";
    /**
     * This key covers association delete failures, matching the create and update keys just above.
     */
    public static final String COLLECTION_FILE_ASSOCIATION_DELETE_FAILED = "VPathCollectionBLC.associationDeleteFailed";
    

    /**
     * summary: a long running operation that synchronizes a list of campaign assets into a given campaign Synchronize
     * the matching assets and add new campaign assets to the target campaign
     * 
     * @param csClient
     * @param params
     * @return
     * @throws WorkflowServiceException
     */
    JobStatus publishCampaignAssets(CSClient csClient, CampaignSyndicationForm params) throws WorkflowServiceException;

    /**
     * Change the campaign of campaign assets
     * 
     * @param request
     * @param campaignId
     * @param assetList
     * @param operation
     * @return StatusResponse object
     */
    StatusResponse changeCampaignAssets(AssetRequest request, String campaignId, List<String> assetList,
            String operation);

    /**
     * get campaign assets of a given campaign
     * 
     * @param request
     *            all search terms
     * @param campaignId
     * @return a list of campaign assets
     */
    PaginationResponse<CampaignAsset> getCampaignAssets(AssetRequest request, String campaignId)
            throws TeamsiteServiceException;

    /**
     * Checks whether an asset is contained in the given campaign
     * 
     * @param request
     * @param assetVPath
     * @param campaignVpath
     * @return
     * @throws TeamsiteServiceException
     * @throws VPathCollectionException
     */
    boolean containsCampaignAsset(AssetRequest request, String assetVPath, String campaignVpath)
            throws TeamsiteServiceException, VPathCollectionException;

    /**
     * get all currently-managed campaigns
     * 
     * @param csClient
     * @return a list of campaign infos
     */
    List<CampaignInfo> getCampaignList(CSClient csClient) throws TeamsiteServiceException;

    /**
     * Return list of campaign assets for the given vpaths
     * 
     * @param selectedVPaths
     * @param csClient
     * @param forSyndication
     * @return
     */
    List<CampaignAsset> getCampaignAssetsfromVPaths(String[] selectedVPaths, CSClient csClient,
            boolean forSyndication);

    /**
     * Export the given assets in the requested format
     */
    public byte[] exportResults(String[] selectedVPaths, CSClient csClient, ExportFormat format,
            boolean isMultivalued);
    
    
    
    
    /**
     * Saves the collection with specified name inside specified group.
     * 
     * @param items
     *            The set of CSVPaths to be stored.
     * @param setName
     *            The name of the collection
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @param csClient
     *            client used for accessing TeamSite repository
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code> or empty or <code>items</code> is <code>null</code> or empty; if <code>setName</code> contains unsupported characters;
     *             if a collection with the name <code>setName</code> already exists; if any of the items in <code>items</code> does not exist in TeamSite repository
     */
    void saveCollection(Set<CSVPath> items, String setName, String collectionGroup,
            CSBranch csBranch, CSClient csClient)throws VPathCollectionException;

    /**
     * Removes the collection. Throws an Exception if there is no such collection.
     * 
     * @param setName
     *            The name of the collection to be removed.
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code> or empty or if no collection exists with the name <code>setName</code>
     */
    void removeCollection(String setName, String collectionGroup, CSBranch csBranch)
            throws VPathCollectionException;


    
    
    
    
    /**
     * Adds the collection of items to the collection. Throws an Exception if there is no such collection.
     * 
     * @param items
     *            The set of CSVPaths to be added to the collection.
     * @param setName
     *            The name of the collection.
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @param csClient
     *            client used for accessing TeamSite repository.
     * @return <code>true</code> if at least one of the items in items was successfully added to the collection;
     * <code>false</code> otherwise.
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code> or empty or <code>items</code> is <code>null</code> or empty or if no collection exists with the name <code>setName</code>
     */
    boolean addItems(Set<CSVPath> items, String setName, String collectionGroup, CSBranch csBranch,
            CSClient csClient) throws VPathCollectionException;


    /**
     * Deletes the items passed as argument from the collection. Throws an Exception if there is no such collection.
     * 
     * @param items
     *            The set of CSVPaths to be deleted from the collection.
     * @param setName
     *            The name of the items' collection.
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @param csClient
     *            client used for accessing TeamSite repository.
     * @return <code>true</code> if at least one of the items was successfully deleted,
     * <code>false</code> otherwise.
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code> or empty or <code>items</code> is <code>null</code> or empty or if no collection exists with the name <code>setName</code>
     */
    public boolean deleteItems(Set<CSVPath> items, String setName, String collectionGroup, CSBranch csBranch,
            CSClient csClient) throws VPathCollectionException;


    /**
     * Replaces an existing item in the collection with another one.
     * 
     * @param oldItem
     *            The item to be replaced.
     * @param newItem
     *            The new item.
     * @param setName
     *            The name of the collection.
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @param csClient
     *            client used for accessing TeamSite repository.
     * @return <code>true</code> if the item was successfully replaced,
     * <code>false</code> otherwise.
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code> or empty; if any of <code>oldItem</code> or <code>newItem</code> is <code>null</code>; if no collection exists with the name
     *             <code>setName</code>
     */
    boolean replaceItem(CSVPath oldItem, CSVPath newItem, String setName, String collectionGroup,
            CSBranch csBranch, CSClient csClient) throws VPathCollectionException;
    
    

    /**
     * Gets all the items contained in the collection. Throws an Exception if there is no such collection.
     * 
     * @param setName
     *            The name of the collection.
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @return The list of items in the set.
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code> or empty or if no collection exists with the name <code>setName</code>
     */
    public Set<CSVPath> getItems(String setName, String collectionGroup, CSBranch csBranch)
            throws VPathCollectionException;

    
    
    /**
     * Returns those items of the collection that start with specific prefix.
     * 
     * @param setName
     *            The name of the collection.
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param prefix
     *            The String representing the prefix to look for.
     * @param csBranch
     *            the branch to use
     * @return The list of items in the set that start with the prefix.
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code> or empty or if no collection exists with the name <code>setName</code>
     */
    public Set<CSVPath> getMatchingItems(String setName, String collectionGroup, String prefix, CSBranch csBranch) throws VPathCollectionException;
    
    
    
    /**
     * Checks if the collection exists.
     * 
     * @param setName
     *            The name of the collection
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @return <code>true</code> if the collection exists, <code>false</code> otherwise.
     * @throws VPathCollectionException
     *             if <code>setName</code> or <code>collectionGroup</code> is <code>null</code>
     */
    public boolean isCollectionExisting(String setName, String collectionGroup, CSBranch csBranch) throws VPathCollectionException;
    
    /**
     * Checks if the item is under collection control.
     * 
     * @param vPath
     *            the item
     * @param setName
     *            The collection to be searched
     * @param collectionGroup
     *            The group to which the collection "belongs"
     * @param csBranch
     *            the branch to use
     * @return <code>true</code> if the item belongs to the collection, <code>false</code> otherwise.
     * @throws VPathCollectionException
     *             if <code>setName</code> is empty or <code>null</code>.
     */
    public boolean isInCollection(CSVPath vPath, String setName, String collectionGroup, CSBranch csBranch) throws VPathCollectionException;
}
