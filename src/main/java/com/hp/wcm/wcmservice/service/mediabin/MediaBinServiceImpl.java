/*
 * Serves MediaBin content to web callers by turning service requests into SOAP calls on a
 * per-request VirageMediaBinServerStub and mapping the returned MBObject pages into MediaBinAsset
 * lists with total and current counts. Each server-facing method first calls the inherited connect
 * with the servlet request and then obtains the stub from getAuthenticationService, so that order
 * must be kept. The listing methods share one paging flow: create a pager on the server, then
 * fetch a page by offset and limit. Asset listings return the pager ID so later pages can reuse
 * it. Advanced searches are built from a JSON description of nested constraint groups, and asset
 * previews are proxied over HTTP after the target path is confined to the configured MediaBin base
 * URL.
 */
package com.hp.wcm.wcmservice.service.mediabin;

import com.hp.wcm.mediabin.config.MediaBinConfig;
import com.hp.wcm.mediabin.model.AssetRetrievalTask;
import com.hp.wcm.mediabin.model.AssetStatus;
import com.hp.wcm.mediabin.model.MBParameterDictionary;
import com.hp.wcm.mediabin.model.MBPropertyDictionary;
import com.hp.wcm.mediabin.model.MediaBinAsset;
import com.hp.wcm.mediabin.model.RetrievalTasks;
import com.hp.wcm.mediabin.service.MBService;
import com.hp.wcm.mediabin.util.VMBUtils;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.request.MediaBinAssetRequest;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.response.MBPaginationResponse;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.sharedutils100.http.HttpUtil;
import com.viragemediabin.www.ArrayOfAnyType;
import com.viragemediabin.www.ArrayOfString;
import com.viragemediabin.www.MBAdvancedSearchConstraint;
import com.viragemediabin.www.MBAdvancedSearchConstraintGroup;
import com.viragemediabin.www.MBDependencyState;
import com.viragemediabin.www.MBDependencyStatus;
import com.viragemediabin.www.MBObject;
import com.viragemediabin.www.MBObjectPage;
import com.viragemediabin.www.MBObjectType;
import com.viragemediabin.www.MBRevisionStatus;
import com.viragemediabin.www.MBSearchCriteria;
import com.viragemediabin.www.MBSelectiveTaskGroup;
import com.viragemediabin.www.VirageMediaBinServerStub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaBinService on top of MBService, whose connect and getAuthenticationService
 * supply the authenticated session and SOAP client for each servlet request. Failures inside the
 * server calls are wrapped in TeamsiteServiceException, some with the
 * Service.mediabin.connection.error message key and some with the cause alone.
 */
public class MediaBinServiceImpl extends MBService implements MediaBinService {

    private static final Log LOGGER = LogFactory.getLog(MediaBinServiceImpl.class);
    /**
     * JSON keys and operator values read by the advanced search parsing below; an operator equal
     * to OpExists or OpAbsent lets a constraint through without a metadata value.
     */
    public static final String KEY_GROUP_OPERATOR = "groupOperator";
    public static final String KEY_CRITERIA = "criteria";
    public static final String KEY_METADATA_ID = "metadataID";
    public static final String KEY_METADATA_VALUE = "metadataValue";
    public static final String KEY_SEARCH_OPERATOR = "searchOperator";
    public static final String KEY_SEARCH_OPERATOR_EXISTS = "OpExists";
    public static final String KEY_SEARCH_OPERATOR_NOT_EXISTS = "OpAbsent";

    /**
     * Request sort names that lookupSortId translates; matching is exact and case-sensitive, so
     * "Name" passes through unchanged.
     */
    public static final String REQUEST_SORT_NAME = "name";
    public static final String REQUEST_SORT_MODDATE = "modDate";
    public static final String SORT_ZERO_GUID = "{00000000-0000-0000-0000-000000000000}";

    /**
     * Read once from the JVM proxy system properties when the class loads; each is null when its
     * property is not set.
     */
    private static final String PROXYHOST = System.getProperty("http.proxyHost");
    private static final String PROXYPORT = System.getProperty("http.proxyPort");;

    @Override
    public PaginationResponse<MediaBinAsset> getAssets(final MediaBinAssetRequest request) throws TeamsiteServiceException {
        return null;
    }

    /**
     * Lists static collections by creating a collection pager with CollectionType=Static and
     * fetching one page, with the request's offset as start index and its limit as page size. No
     * pager ID is returned to the caller, so each call creates a new pager on the server. The
     * total count comes from the server page, and the current count is the number of items mapped.
     */
    @Override
    public PaginationResponse<MediaBinAsset> getCollections(final MediaBinAssetRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException {
        LOGGER.info("==>getCollections");
        final PaginationResponse<MediaBinAsset> response = new PaginationResponse<MediaBinAsset>();
        try {
            this.connect(httpRequest);
            VirageMediaBinServerStub vmbSoapClient = getAuthenticationService().getVMBSoapClient(httpRequest);
            MBObjectPage page;

            String pagerID = null;

            MBParameterDictionary params = new MBParameterDictionary();
            params.put("CollectionType", "Static");

            if (pagerID == null) {
                pagerID = vmbSoapClient.mBPagerCache_CreateCollectionPager(params.toString());
                LOGGER.debug("pagerID: " + pagerID);
            }

            page = vmbSoapClient.mBPagerCache_GetPageByIndex(pagerID, request.getOffset(), request.getLimit());
            MBObject[] collectionObjs = page.getObjects().getMBObject();

            List<MediaBinAsset> mbCollections = new ArrayList<MediaBinAsset>();

            // Each collection keeps only its identifier, name and preview URL; none of its other
            // properties are copied.
            for (int i = 0; i < collectionObjs.length; i++) {
                MediaBinAsset mbCollection = new MediaBinAsset();
                mbCollection.setId(collectionObjs[i].getIdentifier());
                mbCollection.setText(collectionObjs[i].getName());
                String previewURL = getPropertyValue("PreviewURL", collectionObjs[i]);
                mbCollection.setPreviewURL(previewURL);

                mbCollections.add(mbCollection);

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("MB Collection: " + mbCollection.toString());
                }
            }
            response.setTotalCount(page.getTotalObjects());
            response.setCurrentCount(mbCollections.size());
            response.setItems(mbCollections);


        } catch (Exception e) {
            LOGGER.error("Unable to get collections from MB Server", e);
            throw new TeamsiteServiceException("Service.mediabin.connection.error", e);
        }
        return response;
    }

    /**
     * Scans the object's property dictionary for an exact key match and passes that value through
     * VMBUtils.getRedirectURL; it returns null when the key is absent. Callers use it for
     * PreviewURL and DeepZoomPreviewURL.
     */
    private String getPropertyValue(final String propKey, final MBObject mbObject) {
        String val = null;
        MBPropertyDictionary mbProps = new MBPropertyDictionary(mbObject.getProperties().getMBProperty());
        Iterator<String> iterator = mbProps.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(propKey)) {
                    val = VMBUtils.getRedirectURL(mbProps.get(key).toString());
            }
        }
        return val;
    }

    /**
     * Collection assets and saved search assets share getMBCollectionAssets; the request's assetId
     * names the collection or search whose assets are paged.
     */
    @Override
    public MBPaginationResponse<MediaBinAsset> getCollectionAssets(final MediaBinAssetRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException {
        LOGGER.info("==>getCollectionAssets");
        return this.getMBCollectionAssets(request, httpRequest);
    }

    /**
     * Pages through the assets of one collection or search. Without a pager ID in the request, a
     * new asset pager is created on the server with the sort and filter settings. With a pager ID,
     * the existing pager is reused and those settings are ignored, because they only take effect
     * at creation. The pager ID goes back in the response so a client can ask for more pages: the
     * first call has no pager ID, and later calls send the returned ID with a new offset.
     */
    private MBPaginationResponse<MediaBinAsset> getMBCollectionAssets(final MediaBinAssetRequest request, HttpServletRequest httpRequest) {
        final MBPaginationResponse<MediaBinAsset> response = new MBPaginationResponse<MediaBinAsset>();
        try {
            this.connect(httpRequest);
            VirageMediaBinServerStub vmbSoapClient = getAuthenticationService().getVMBSoapClient(httpRequest);
            MBObjectPage page;
            PaginationResponse<MediaBinAsset> currentPage;
            String pagerID = request.getPagerID();
            int startIndex = request.getOffset();
            int maxResults = request.getLimit();
            if(StringUtils.isBlank(pagerID)) {
                MBParameterDictionary params = new MBParameterDictionary();
                // A sort of null or "none" leaves the server's default order. Any other sort name
                // is translated by lookupSortId, and the order must be non-null here, since equals
                // is called on it.
                if (request.getSort() != null && !"none".equals(request.getSort())) {
                    String sortId = this.lookupSortId(request.getSort());
                    params.put("SortID", sortId);
                    params.put("SortAscOrder", request.getOrder().equals(Order.ASC));
                }
                // The constraint travels inside the parameter dictionary string, so XML special
                // characters are escaped, for example "<" becomes "&lt;".
                if(request.getFilterConstraint()!= null){
                    // Escape XML special characters in the filter constraint
                    String fc = StringEscapeUtils.escapeXml(request.getFilterConstraint());
                    params.put("FilterConstraint", fc);
                }
                // The asset ID is passed as the owner of type Collection, which also covers the
                // search ID that getAllAssets stores in the request.
                pagerID = vmbSoapClient.mBPagerCache_CreateAssetPager(request.getAssetId(), MBObjectType.Collection, params.toString());
            }


            page = vmbSoapClient.mBPagerCache_GetPageByIndex(pagerID, startIndex, maxResults);
            MBObject[] objs = page.getObjects().getMBObject();
            List<MediaBinAsset> mbAssets = new ArrayList<MediaBinAsset>();
            // Each asset gets two views of its preview URL. setPreviewURL holds the redirect URL
            // as returned. The properties dictionary has PreviewURL and DeepZoomPreviewURL
            // replaced by their UTF-8 URL-encoded forms, so slashes become %2F and spaces become
            // +.
            for (int i = 0; i < objs.length; i++) {
                MediaBinAsset mbAsset = new MediaBinAsset();
                mbAsset.setId(objs[i].getIdentifier());
                mbAsset.setText(objs[i].getName());
                String previewURL = getPropertyValue("PreviewURL", objs[i]);
                mbAsset.setPreviewURL(previewURL);

                // encode preview URLs
                MBPropertyDictionary mbProps = new MBPropertyDictionary(objs[i].getProperties().getMBProperty());
                previewURL = getPropertyValue("PreviewURL", objs[i]);
                if (previewURL != null) {
                    mbProps.put("PreviewURL", URLEncoder.encode(previewURL, "UTF-8"));
                }

                String deepZoomPreviewURL = getPropertyValue("DeepZoomPreviewURL", objs[i]);
                if (deepZoomPreviewURL != null) {
                    mbProps.put("DeepZoomPreviewURL", URLEncoder.encode(deepZoomPreviewURL, "UTF-8"));
                }
                mbAsset.setProperties(mbProps);

                mbAssets.add(mbAsset);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("MB Asset: " + mbAsset.toString());
                }
            }

            currentPage = new PaginationResponse<MediaBinAsset>();
            currentPage.setTotalCount(page.getTotalObjects());
            currentPage.setCurrentCount(mbAssets.size());

            currentPage.setItems(mbAssets);
            // The pager ID is set on every successful return, whether it came from the request or
            // was just created, so the client holds the current ID.
            response.setPagerID(pagerID);
            response.setResponse(currentPage);

        } catch (Exception e) {
            LOGGER.error("Unable to get collections from MB Server", e);
            throw new TeamsiteServiceException("Service.mediabin.connection.error", e);
        }
        return response;
    }

    // Maps request sort names to MediaBin property GUIDs; other values pass through unchanged
    public String lookupSortId(String sortid) {
        // Callers pass a non-null value, since a null sortid would fail on the first equals call.
        if (sortid.equals(REQUEST_SORT_NAME)) {
            sortid = "{B297C571-F083-11D4-8200-0060080D8AC2}";
        } else if (sortid.equals(REQUEST_SORT_MODDATE)) {
            sortid = "{2644D2F6-0127-4d88-A8E8-0639186545B6}";
        }
        return sortid;
    }

    /**
     * Makes a SOAP call to MB server and gets the saved searches.
     *
     * @param request
     * @param httpRequest
     */
    @Override
    public PaginationResponse<MediaBinAsset> getSavedSearches(final MediaBinAssetRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException {
        LOGGER.info("==>getSavedSeaches");
        final PaginationResponse<MediaBinAsset> response = new PaginationResponse<MediaBinAsset>();
        try {
            this.connect(httpRequest);
            VirageMediaBinServerStub vmbSoapClient = getAuthenticationService().getVMBSoapClient(httpRequest);
            MBObjectPage page;

            String pagerID = null;
            int startIndex = request.getOffset();
            int maxResults = request.getLimit();

            MBParameterDictionary params = new MBParameterDictionary();
            // All dynamic collections are listed as saved searches; only identifier and name are
            // mapped, without preview URLs.
            params.put("CollectionType", "All_Dynamic");

            if (pagerID == null) {
                pagerID = vmbSoapClient.mBPagerCache_CreateCollectionPager(params.toString());
            }

            page = vmbSoapClient.mBPagerCache_GetPageByIndex(pagerID, startIndex, maxResults);
            MBObject[] collectionObjs = page.getObjects().getMBObject();

            List<MediaBinAsset> mbCollections = new ArrayList<MediaBinAsset>();

            for (int i = 0; i < collectionObjs.length; i++) {
                MediaBinAsset mbAsset = new MediaBinAsset();
                mbAsset.setId(collectionObjs[i].getIdentifier());
                mbAsset.setText(collectionObjs[i].getName());
                mbCollections.add(mbAsset);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("MB Saved Search: " + mbAsset.toString());
                }
            }
            response.setTotalCount(page.getTotalObjects());
            response.setCurrentCount(mbCollections.size());
            response.setItems(mbCollections);
        } catch (Exception e) {
            LOGGER.error("Unable to get collections from MB Server", e);
            throw new TeamsiteServiceException(e);
        }
        return response;
    }

    /**
     * Runs the same paging as getCollectionAssets, with the saved search ID as the request's
     * assetId.
     */
    @Override
    public MBPaginationResponse<MediaBinAsset> getSavedSearchAssets(final MediaBinAssetRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException {
        LOGGER.info("==>getSavedSearchAssets");
        return this.getMBCollectionAssets(request, httpRequest);
    }

    /**
     * Groups the given assets by the retrieval tasks the server offers for them. A null list
     * yields a response with no counts or items, after connect has still run. Otherwise every ID
     * is sent in one call, and each returned group becomes an AssetRetrievalTask holding its
     * assets, description and task list. Both counts equal the number of groups, so this call is
     * not paged.
     */
    @Override
    public PaginationResponse<AssetRetrievalTask> getSelectiveTasks(final List<String> assetIds, HttpServletRequest httpRequest) {
        LOGGER.info("==>getSelectiveTasks");
        final PaginationResponse<AssetRetrievalTask> response = new PaginationResponse<AssetRetrievalTask>();
        try {
            this.connect(httpRequest);
            if (assetIds != null) {
                VirageMediaBinServerStub vmbSoapClient = getAuthenticationService().getVMBSoapClient(httpRequest);
                ArrayOfString arrayOfString = new ArrayOfString();
                for (int i = 0; i < assetIds.size(); i++) {
                    arrayOfString.addString(assetIds.get(i));
                }
                MBSelectiveTaskGroup[] groups = vmbSoapClient.mBAsset_GetSelectiveTaskGroups(arrayOfString).getMBSelectiveTaskGroup();
                List<AssetRetrievalTask> assetRetrivalTaskList = new ArrayList<AssetRetrievalTask>();
                if (groups != null && groups.length > 0) {
                    for (int i = 0; i < groups.length; i++) {
                        MBObject[] assets = groups[i].getAssets().getMBObject();
                        List<MediaBinAsset> mbAssets = new ArrayList<MediaBinAsset>();
                        // Asset properties get the same URL-encoded PreviewURL and
                        // DeepZoomPreviewURL as in getMBCollectionAssets.
                        for (int j = 0; j < assets.length; j++) {
                            MBObject mbAsset = assets[j];
                            MediaBinAsset asset = new MediaBinAsset();
                            asset.setId(mbAsset.getIdentifier());
                            asset.setName(mbAsset.getName());
                            MBPropertyDictionary mbProps = new MBPropertyDictionary(mbAsset.getProperties().getMBProperty());
                            String previewURL = getPropertyValue("PreviewURL", mbAsset);
                            if (previewURL != null) {
                                mbProps.put("PreviewURL", URLEncoder.encode(previewURL, "UTF-8"));
                            }
                            String deepZoomPreviewURL = getPropertyValue("DeepZoomPreviewURL", mbAsset);
                            if (deepZoomPreviewURL != null) {
                                mbProps.put("DeepZoomPreviewURL", URLEncoder.encode(deepZoomPreviewURL, "UTF-8"));
                            }
                            asset.setProperties(mbProps);
                            mbAssets.add(asset);
                        }
                        MBObject[] mbRetrievalTasks = groups[i].getRetrievalTasks().getMBObject();
                        List<RetrievalTasks> retrievalTaskList = new ArrayList<RetrievalTasks>();
                        // Retrieval tasks keep their description, identifier, name and full
                        // property dictionary, with no URL encoding.
                        for (int j = 0; j < mbRetrievalTasks.length; j++) {
                            MBObject tasks = mbRetrievalTasks[j];
                            RetrievalTasks retrievalTasks = new RetrievalTasks();
                            retrievalTasks.setDescription(tasks.getDescription());
                            retrievalTasks.setIdentifier(tasks.getIdentifier());
                            retrievalTasks.setName(tasks.getName());
                            retrievalTasks.setProperties(new MBPropertyDictionary(tasks.getProperties().getMBProperty()));
                            retrievalTaskList.add(retrievalTasks);
                        }
                        AssetRetrievalTask assetRetrievalTask = new AssetRetrievalTask();
                        assetRetrievalTask.setAssets(mbAssets);
                        assetRetrievalTask.setDescription(groups[i].getDescription());
                        assetRetrievalTask.setRetrievalTasks(retrievalTaskList);
                        assetRetrivalTaskList.add(assetRetrievalTask);
                    }
                }
                // groups is checked for null again because the loop above is skipped for a null
                // array; a null or empty result gives counts of 0 and an empty list.
                int groupCount = groups != null ? groups.length : 0;
                response.setTotalCount(groupCount);
                response.setCurrentCount(groupCount);
                response.setItems(assetRetrivalTaskList);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to get collections from MB Server", e);
            throw new TeamsiteServiceException(e);
        }
        return response;
    }

    /**
     * When the request has no assetId, starts a server-side search, stores the returned search ID
     * in the request as assetId, and then pages the results through getMBCollectionAssets. A
     * request that already has an assetId skips the search and only pages, so a client can send
     * the search ID and pager ID back for later pages.
     */
    @Override
    public MBPaginationResponse<MediaBinAsset> getAllAssets(final MediaBinAssetRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException {
        LOGGER.info("==>getAllAssets");
        try {
            String searchId = request.getAssetId();
            if (StringUtils.isEmpty(searchId)) {
                this.connect(httpRequest);
                MBAdvancedSearchConstraintGroup mbAdvancedSearchConstraintGroup;
                VirageMediaBinServerStub vmbSoapClient = getAuthenticationService().getVMBSoapClient(httpRequest);
                MBSearchCriteria searchCriteria = new MBSearchCriteria();
                // A filter becomes a wildcard prefix query on a fixed field. For example, the
                // filter "logo" gives FIELDTEXT=WILD{logo*} followed by the fixed field suffix.
                // Without a filter, the search text * matches everything. The filter is then
                // cleared from the request so getMBCollectionAssets does not send it again as a
                // FilterConstraint.
                if (StringUtils.isNotEmpty(request.getFilterConstraint())) {
                    LOGGER.debug("FIELDTEXT=WILD{" + request.getFilterConstraint()
                            + "*}:MBTB297C571F08311D482000060080D8AC2");
                    searchCriteria.setSearchText("FIELDTEXT=WILD{" + request.getFilterConstraint()
                            + "*}:MBTB297C571F08311D482000060080D8AC2");
                    request.setFilterConstraint(null);
                } else {
                    searchCriteria.setSearchText("*");
                }

                // The sort value goes to the server as given, without lookupSortId, and a null
                // order counts as descending because the comparison starts from Order.ASC.
                searchCriteria.setSortID(request.getSort());
                searchCriteria.setSortAscOrder(Order.ASC.equals(request.getOrder()));
                // An AND group with an empty criteria list yields a group with no items, so only
                // the search text restricts the results.
                String advancedSearchConstraintGroup = "{\"groupOperator\":\"AND\",\"criteria\":[]}";
                mbAdvancedSearchConstraintGroup = getAdvancedSearchConstraintGroup(advancedSearchConstraintGroup);
                searchCriteria.setAdvancedSearchConstraintGroup(mbAdvancedSearchConstraintGroup);
                searchId = vmbSoapClient.mBCollection_AdvancedAssetSearchEx("Advanced Search", searchCriteria);
                LOGGER.debug("Setting searchId: " + searchId);
                request.setAssetId(searchId);
            }
        } catch (final Exception e) {
            LOGGER.error("Unable to get collections from MB Server", e);
            throw new TeamsiteServiceException("Service.mediabin.connection.error", e);
        }

        return this.getMBCollectionAssets(request, httpRequest);
    }

    /**
     * Builds a constraint group from JSON of the form {"groupOperator":..., "criteria":[...]}; an
     * empty string returns null. A missing groupOperator or criteria key makes getString or
     * getJSONArray throw JSONException.
     */
    static MBAdvancedSearchConstraintGroup getAdvancedSearchConstraintGroup(String advSearchConstraintGroupString)
            throws JSONException, XMLStreamException {
        if (advSearchConstraintGroupString.isEmpty()) {
            return null;
        }
        JSONObject constraintGroupObject = new JSONObject(advSearchConstraintGroupString);

        MBAdvancedSearchConstraintGroup advancedSearchConstraintGroup = new MBAdvancedSearchConstraintGroup();

        advancedSearchConstraintGroup.setBooleanOperator(constraintGroupObject.getString(KEY_GROUP_OPERATOR));
        ArrayOfAnyType[] advancedSearchConstraintGroupItems = getAdvancedSearchConstraintGroupItems(
                constraintGroupObject.getJSONArray(KEY_CRITERIA));

        // The first entry holds every converted item. An empty criteria array leaves the group
        // without items.
        if (advancedSearchConstraintGroupItems.length > 0) {
            advancedSearchConstraintGroup.setItems(advancedSearchConstraintGroupItems[0]);
        }
        return advancedSearchConstraintGroup;
    }

    /**
     * Converts a criteria array into at most one ArrayOfAnyType, which holds all kept items in
     * input order. An entry with its own criteria array becomes a nested group built by recursion;
     * other entries become single constraints. The nested branch indexes the recursive result at
     * 0, so a nested group must keep at least one item; the top-level caller checks the length
     * first.
     */
    static ArrayOfAnyType[] getAdvancedSearchConstraintGroupItems(JSONArray constraints)throws JSONException,
            XMLStreamException {

        ArrayList<Object> items = new ArrayList<Object>();

        for (int i = 0; i < constraints.length(); i++) {
            JSONObject constraint = (JSONObject) constraints.getJSONObject(i);

            if (constraint.optJSONArray(KEY_CRITERIA) != null) {
                MBAdvancedSearchConstraintGroup advancedSearchConstraintGroup = new MBAdvancedSearchConstraintGroup();
                advancedSearchConstraintGroup.setBooleanOperator(constraint.getString(KEY_GROUP_OPERATOR));
                advancedSearchConstraintGroup.setItems(getAdvancedSearchConstraintGroupItems(constraint
                        .getJSONArray(KEY_CRITERIA))[0]);
                items.add(advancedSearchConstraintGroup);
            } else {
                // Entries with an empty metadataID are dropped silently; a missing metadataID or
                // searchOperator key throws JSONException.
                String metadataID = constraint.getString(KEY_METADATA_ID);
                if (!metadataID.isEmpty()) {

                    // optString gives an empty string when metadataValue is missing. For example,
                    // an entry with metadataID X, no value and operator OpExists is kept, while
                    // the same entry with any other operator is dropped.
                    String metadataValue = constraint.optString(KEY_METADATA_VALUE);
                    String searchOperator = constraint.getString(KEY_SEARCH_OPERATOR);
                    // If searchOperator == OpExists or OpAbsent then ignore empty metadataValue string else consider
                    // only non empty metadataValue
                    if (searchOperator.equals(KEY_SEARCH_OPERATOR_EXISTS)
                            || searchOperator.equals(KEY_SEARCH_OPERATOR_NOT_EXISTS)
                            || (metadataValue != null && !metadataValue.isEmpty())) {
                        MBAdvancedSearchConstraint advancedSearchConstraint = new MBAdvancedSearchConstraint();
                        advancedSearchConstraint.setMetadataID(metadataID);
                        // The value is parsed as XML by AXIOMUtil.stringToOM, so it is expected to
                        // be an XML fragment; a parse failure surfaces as XMLStreamException.
                        advancedSearchConstraint.setMetadataValue(AXIOMUtil.stringToOM(metadataValue));
                        advancedSearchConstraint.setSearchOperator(searchOperator);
                        items.add(advancedSearchConstraint);
                    }
                }

            }
        }
        // items is turned into an Object array, so groups and constraints can sit side by side in
        // one ArrayOfAnyType.
        ArrayOfAnyType itemArray = new ArrayOfAnyType();
        itemArray.setAnyType(items.toArray());
        return items.isEmpty() ? new ArrayOfAnyType[0] : new ArrayOfAnyType[] { itemArray };
    }


    /**
     * Returns the given assets whose MediaBin dependency state is not Unchanged, and updates
     * status and message on those same objects. Assets whose name lookup returns null are treated
     * as absent from the server and are left out rather than reported. The asset's id is sent for
     * the name lookup and its mbTag for the dependency status.
     */
    @Override
    public List<AssetStatus> getChangedMBAssets(List<AssetStatus> mbAssets, HttpServletRequest httpRequest) throws TeamsiteServiceException {
        List<AssetStatus> changedAssets = new ArrayList<AssetStatus>();
        try {
            this.connect(httpRequest);
            VirageMediaBinServerStub vmbSoapClient = getAuthenticationService().getVMBSoapClient(httpRequest);
            for (AssetStatus mbAsset : mbAssets) {
                //check if asset is present or deleted from MB
                String name = vmbSoapClient.mBObject_GetName(MBObjectType.Asset, mbAsset.getId());
                if (name != null) { //Asset is found in MB
                    MBDependencyStatus mbStatus = vmbSoapClient.mBAsset_GetDependencyStatus(mbAsset.getMbTag());
                    MBDependencyState state = mbStatus.getAssetState();
                    //if state is unchanged then do nothing
                    if (state != MBDependencyState.Unchanged) {
                        // status takes the enum's string form, and message takes its underlying
                        // value.
                        mbAsset.setStatus(state.toString());
                        mbAsset.setMessage(state.getValue());
                        changedAssets.add(mbAsset);
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(parseMBDependencyStatus(mbStatus));
                    }
                }
            }
        } catch (Exception e) {
            throw new TeamsiteServiceException(e);
        }
        mbAssets = null;
        return changedAssets;
    }

    /**
     * Renders the asset state, the task state and each revision's number and state as
     * newline-separated text for debug logging; a null status gives an empty string.
     */
    private static String parseMBDependencyStatus(MBDependencyStatus status) throws Exception {
        String str = "";
        if (status != null) {
            str += "Current Asset state:  " + status.getAssetState().toString() + "\n";
            str += "Current Task state:  " + status.getTaskState().toString() + "\n";

            MBRevisionStatus[] revisionHistory = status.getRevisionHistory().getMBRevisionStatus();
            str += "Asset Revision History:" + "\n";
            for (int i = 0; i < revisionHistory.length; i++) {
                str += "Revision number:  " + revisionHistory[i].getRevisionNumber() + "  Revision state: "
                        + revisionHistory[i].getRevisionState().toString() + ".\n";
            }

        }
        return str;

    }

    /**
     * Proxies a MediaBin file to the servlet response. The target parameter is resolved by
     * getVMBURL, and a missing target or one outside the base URL returns without writing
     * anything. The session's MediaBin auth value is sent as the Cookie header. Only 200 and 206
     * responses are relayed; any other status throws and becomes a TeamsiteServiceException.
     */
    @Override
    public void getAssetPreview(HttpServletRequest request, HttpServletResponse response) throws TeamsiteServiceException {
        String urlStr = request.getParameter("target");
        LOGGER.debug("urlStr: " + urlStr);
        urlStr = getVMBURL(urlStr);
        if (urlStr == null) {
            return;
        }
        HttpUtil.Response resp = null;

        try {
            connect(request);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("======> Cookie present: "
                        + (getAuthenticationService().getVMBAuthSessionAttribute(request.getSession()) != null));
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", getAuthenticationService().getVMBAuthSessionAttribute(request.getSession()));

            com.melvaza.sharedutils100.http.HttpUtil.HTTPRequestParameters requestParameters = HttpUtil.getInstance().new HTTPRequestParameters();
            requestParameters.setHeaders(headers);
            requestParameters.setURL(urlStr);
            resp = HttpUtil.getInstance().fetchGetResponse(requestParameters);
            int statusCode = resp.getStatusCode();
            if (statusCode != 200 && statusCode != 206) {
                LOGGER.error("invoking " + urlStr + "  failed: " + resp.getStatusLine());
                throw new IOException(resp.getStatusLine());
            }
            String headerVal = HttpUtil.getInstance().getValueFromHeader(resp, "Content-Type");
            // A 206 from the server is passed on as partial content, and the range headers copied
            // below let the client use it; a 200 leaves the servlet's default status.
            if (statusCode == 206) {
                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            }
            // The selected headers are copied one by one, each only when present, and all before
            // the body is written, because headers set after the response is committed would not
            // reach the client.
            if (headerVal != null) {
                response.setHeader("Content-Type", headerVal);
            }
            headerVal = HttpUtil.getInstance().getValueFromHeader(resp, "content-disposition");
            if (headerVal != null) {
                response.setHeader("content-disposition", headerVal);
            }

            headerVal = HttpUtil.getInstance().getValueFromHeader(resp, "content-range");
            if (headerVal != null) {
                response.setHeader("Content-Range", headerVal);
            }
            headerVal = HttpUtil.getInstance().getValueFromHeader(resp, "content-length");
            if (headerVal != null) {
                response.setHeader("Content-Length", headerVal);
            }
            headerVal = HttpUtil.getInstance().getValueFromHeader(resp, "etag");
            if (headerVal != null) {
                response.setHeader("ETag", headerVal);
            }
            headerVal = HttpUtil.getInstance().getValueFromHeader(resp, "accept-ranges");
            if (headerVal != null) {
                response.setHeader("Accept-Ranges", headerVal);
            }
            headerVal = HttpUtil.getInstance().getValueFromHeader(resp, "Last-Modified");
            if (headerVal != null) {
                response.setHeader("Last-Modified", headerVal);
            }
            // The body is streamed unchanged and the output stream closed; the finally block
            // releases the HTTP connection on both success and failure.
            IOUtils.copy(resp.getResponseDataStream(), response.getOutputStream());
            IOUtils.closeQuietly(response.getOutputStream());

        } catch (Exception e) {
            LOGGER.error("Encountered an exception invoking vmb url:", e);
            throw new TeamsiteServiceException(e);
        } finally {
            if (resp != null) {
                HttpUtil.getInstance().releaseConnection(resp.getClientWrapper());
            }
        }
    }

    /**
     * Turns a preview path into an absolute URL under the MediaBin web root. The root is the
     * configured MBWS URL cut before /MBWS, so the configured URL must contain /MBWS or substring
     * throws. If the path already starts with the root's last segment, ignoring case, that segment
     * is dropped so it is not doubled. For example, with a configured path /MediaBin/MBWS/..., the
     * root ends in /MediaBin, and the target /mediabin/a.jpg becomes /a.jpg before it is appended.
     */
    private static String getVMBURL(String pathParams) {
        if (pathParams == null) {
            return null;
        }
        String baseURL = MediaBinConfig.getInstance().getMbwsUrl();
        baseURL = baseURL.substring(0, baseURL.indexOf("/MBWS"));
        LOGGER.debug("baseUrl: " + baseURL);
        int index = baseURL.lastIndexOf("/");
        String str = baseURL.substring(index);
        if (pathParams.toUpperCase().startsWith(str.toUpperCase())) {
            pathParams = pathParams.substring(str.length());
        }
        str = encodeURL(baseURL + pathParams);
        LOGGER.debug("str: " + str);
        // The base is encoded the same way as the joined URL so that both strings are compared in
        // the same form.
        if (!isWithinBaseURL(encodeURL(baseURL), str)) {
            LOGGER.error("Requested url is outside of the MediaBin base url: " + str);
            return null;
        }
        return str;
    }

    /**
     * Checks that url has the same scheme and authority as baseURL, ignoring case, and a path
     * equal to the base path or below it. normalize resolves . and .. segments first, so
     * /MediaBin/../other ends as /other and fails. The added / in the prefix test keeps /MediaBinX
     * from matching /MediaBin. A string that is not a valid URI gives false.
     */
    private static boolean isWithinBaseURL(String baseURL, String url) {
        try {
            URI base = URI.create(baseURL).normalize();
            URI target = URI.create(url).normalize();
            String basePath = base.getRawPath() == null ? "" : base.getRawPath();
            String targetPath = target.getRawPath() == null ? "" : target.getRawPath();
            if (basePath.endsWith("/")) {
                basePath = basePath.substring(0, basePath.length() - 1);
            }
            return StringUtils.equalsIgnoreCase(base.getScheme(), target.getScheme())
                    && StringUtils.equalsIgnoreCase(base.getRawAuthority(), target.getRawAuthority())
                    && (targetPath.equals(basePath) || targetPath.startsWith(basePath + "/"));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * URL-encodes the whole string as UTF-8, then restores slashes and colons so the scheme and
     * path structure survive. Other reserved characters stay encoded; for example, a b/c?d=1
     * becomes a+b/c%3Fd%3D1. If encoding fails, the input is returned unchanged.
     */
    private static String encodeURL(String url) {
        String str = url;
        try {
            str = URLEncoder.encode(url, StandardCharsets.UTF_8.toString()).replaceAll("%2F", "/").replaceAll("%3A", ":");
        } catch (UnsupportedEncodingException e) {
            str = url;
        }
        return str;
    }

}
