/*
 * Suggests related assets and keywords for a site page or site template held in the content store.
 * Both public entry points validate their inputs, resolve the source's vpath, and load the page or
 * template through the page and template services obtained from StoreServiceFactory. Asset
 * suggestions build a free-text query from the rendered preview text plus title, description,
 * keywords and extended attribute values, then hand it to the LSCS query service. Keyword
 * suggestions gather, in a fixed order, OTCA text-mining concepts when OTCA is active, then page
 * properties, then extended attributes of the source and of its deployable associated files. Long
 * preview text is condensed by a TF-IDF ranking over ten equal chunks before it joins the query.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AbstractPageAsset;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.AssociatedFile;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.KeywordSuggestion;
import com.hp.wcm.wcmservice.model.PageProperties;
import com.hp.wcm.wcmservice.model.TextMiningKeywordSuggestion;
import com.hp.wcm.wcmservice.request.AssetKeywordSuggestRequest;
import com.hp.wcm.wcmservice.request.AssetSuggestRequest;
import com.hp.wcm.wcmservice.request.AssetTypeEnum;
import com.hp.wcm.wcmservice.request.AssociationRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsMetadataConfig;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.OTCAConfig;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameSizePair;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.sharedutils100.http.HttpUtil;
import com.melvaza.ui.teamsite.ecmconnector.otca.OTCAConnectorConfig;
import com.melvaza.ui.teamsite.ecmconnector.otca.OTCAHelper;
import com.melvaza.ui.teamsite.ecmconnector.otca.client.OTCAException;
import com.melvaza.ui.teamsite.filesys.blc.BranchConfigException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; the vpath, site id, workarea, master-locale and global-project
 * lookups it calls come from the StoreService superclass.
 */
@Service
public class AssetSuggestionServiceImpl extends StoreService implements AssetSuggestionService
{

    /**
     * Message keys passed to TeamsiteServiceException by asset suggestion: the input key when
     * validation fails, the parse key for CSException, the locale key for BranchConfigException
     * and the generic key for any other exception.
     */
    private static final String SERVICE_ASSETS_SUGGEST_GENERIC_ERROR = "Service.Assets.Suggest.Error";

    private static final String SERVICE_ASSETS_SUGGEST_PARSE_ERROR = "Service.Assets.Suggest.Parse_error";

    private static final String SERVICE_ASSETS_SUGGEST_LOCALE_CHECK_ERROR = "Service.Assets.Suggest.Locale_check_error";

    private static final Log LOGGER = LogFactory.getLog( AssetSuggestionServiceImpl.class );

    private static final String SERVICE_ASSETS_SUGGEST_INPUT_ERROR = "Service.Assets.Suggest.Input_error";

    /**
     * Keyword suggestion uses the input key only for failed validation, and the error key for both
     * CSException and any other exception.
     */
    private static final String SERVICE_KEYWORDS_SUGGEST_INPUT_ERROR = "Service.Keywords.Suggest.Input_error";

    private static final String SERVICE_KEYWORDS_SUGGEST_ERROR = "Service.Keywords.Suggest.Error";

    /**
     * Source label stored on every OTCA concept suggestion, including the placeholder added when
     * language detection fails.
     */
    private static final String OTCA_KEYWORD_SUGGESTION_TYPE = "otca_keywords";

    /**
     * Matched as a substring of the OTCAException message; a match turns the failure into a single
     * placeholder suggestion instead of an error log.
     */
    private static final String OTCA_LANGUAGE_UNSUPPORTED_EXCEPTION_SUBSTRING = "Error(10004): Failed to detect language";

    /**
     * The OTCA Concept Extractor concept threshold value
     */
    private static final int OTCA_CONFIDENCE_THRESHOLD_LEVEL = 70;
    
    /**
     * Handed unchanged to the LSCS query service along with the suggestion request.
     */
    @Autowired
    private AssetTypeService assetTypeService;

    /**
     * Returns one page of assets suggested for the source page or template. Every input problem is
     * logged before a single exception is thrown, so one call reports all invalid inputs at once.
     */
    public PaginationResponse<AssetBase> getAssetSuggestionsForPage( CSClient csClient, AssetSuggestRequest request,
                                                                     LiveSiteContext lsContext )
    {

        boolean validInput = true;
        if ( request == null )
        {
            LOGGER.error( "Invalid input request: " + request );
            validInput = false;
        }
        if ( csClient == null )
        {
            LOGGER.error( "Invalid input csclient: " + csClient );
            validInput = false;
        }
        if ( lsContext == null )
        {
            LOGGER.error( "Invalid input livesite context: " + lsContext );
            validInput = false;
        }
        // Read defensively so that a null request still reaches the source check and is reported
        // there as well.
        String sourceId = request == null ? null : request.getSourceId();
        String sourceType = request == null ? null : request.getSourceType();
        if ( sourceId == null || sourceType == null )
        {
            LOGGER.error( "Invalid input source id: " + sourceId + ", source type: " + sourceType );
            validInput = false;
        }
        if ( !validInput )
        {
            throw new TeamsiteServiceException( SERVICE_ASSETS_SUGGEST_INPUT_ERROR );
        }

        try
        {

            // The global flag must be set before the query is generated, because the template
            // lookup inside query extraction reads it from the request.
            request.setGlobal( isGlobalProject( request.getProjectId() ) );

            String queryString = request.getQuery();
            // A caller-supplied query skips extraction entirely; otherwise the generated text is
            // stored back on the request so the query service sees it. That text is empty for
            // source types other than page or template.
            if ( StringUtils.isEmpty( queryString ) )
            {
                queryString =
                    generateQueryForSource( PageOrTemplateExtractSelection.CONTENT_AND_METADATA, sourceId,
                                            AssetTypeEnum.fromString( sourceType ), request, csClient, lsContext );
                request.setQuery( queryString );
            }

            PaginationResponse<AssetBase> response = new PaginationResponse<AssetBase>();
            response.setRequest( request );

            List<AssetBase> assets = new ArrayList<>();
            long totalCount = 0;

            LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
            QueryService queryService = (QueryService) lscsServiceFactory.getService( RequestType.LSCS_QUERY );

            String locale = request.getLocale();
            boolean isFilterByLocale = false;
            // The master-locale check can throw BranchConfigException; its result decides whether
            // the query service filters results by locale.
            isFilterByLocale = isMasterLocale( csClient, request.getLocale(), locale );

            // The search runs against the project's workarea vpath.
            PaginationResponse<AssetBase> queryResult =
                queryService.querySuggestedAssets( csClient, request,
                                                   getWorkAreaVPath( csClient, request.getProjectId() ),
                                                   assetTypeService, isFilterByLocale );

            // A null result leaves the response with a total count of zero and an empty item list
            // rather than failing.
            if ( queryResult != null )
            {
                totalCount = queryResult.getTotalCount();
                assets = queryResult.getItems();
            }

            // Current count is the size of the returned page, while total count is the query
            // service's figure for all matches.
            response.setTotalCount( totalCount );
            response.setCurrentCount( assets.size() );
            response.setItems( assets );

            return response;

        }
        catch ( CSException e )
        {

            // CSException can come from path resolution, asset loading or EA reading during query
            // extraction.
            LOGGER.error( "Error occured while parsing the asset for suggestions query.", e );
            throw new TeamsiteServiceException( SERVICE_ASSETS_SUGGEST_PARSE_ERROR );

        }
        catch ( BranchConfigException e )
        {

            // Raised by the master-locale check.
            LOGGER.error( "Error occured while checking for master locale.", e );
            throw new TeamsiteServiceException( SERVICE_ASSETS_SUGGEST_LOCALE_CHECK_ERROR );

        }
        catch ( Exception e )
        {

            // Any other exception maps to the generic message key.
            LOGGER.error( "Error occured while querying for suggestions.", e );
            throw new TeamsiteServiceException( SERVICE_ASSETS_SUGGEST_GENERIC_ERROR );

        }

    }

    /**
     * Builds an ordered keyword list. OTCA concepts come first when OTCA is active, then page
     * title, page description, the template description for templates only, comma-separated page
     * keywords, the source's own extended attributes, and finally attributes of its deployable
     * associated files. Nothing is deduplicated, so the same word can appear several times when
     * several sources carry it.
     */
    public List<KeywordSuggestion> getKeywordSuggestionsForPage( CSClient csClient,
                                                                 AssetKeywordSuggestRequest request,
                                                                 LiveSiteContext lsContext )
    {

        boolean validInput = true;
        if ( request == null )
        {
            LOGGER.error( "Invalid input request: " + request );
            validInput = false;
        }
        if ( csClient == null )
        {
            LOGGER.error( "Invalid input csclient: " + csClient );
            validInput = false;
        }
        if ( lsContext == null )
        {
            LOGGER.error( "Invalid input livesite context: " + lsContext );
            validInput = false;
        }
        String sourceId = request == null ? null : request.getSourceId();
        String sourceType = request == null ? null : request.getSourceType();
        if ( sourceId == null || sourceType == null )
        {
            LOGGER.error( "Invalid input source id: " + sourceId + ", source type: " + sourceType );
            validInput = false;
        }
        if ( !validInput )
        {
            throw new TeamsiteServiceException( SERVICE_KEYWORDS_SUGGEST_INPUT_ERROR );
        }

        try
        {

            List<KeywordSuggestion> response = new ArrayList<>();

            AssetTypeEnum sourceTypeEnum = AssetTypeEnum.fromString( sourceType );
            // Any source type other than a site page or site template returns an empty list
            // instead of throwing.
            if ( !checkSourceTypeForSuggestion( sourceId, sourceTypeEnum ) )
            {
                LOGGER.error( "Unsuppported source type for extracting suggestion: " + sourceType + " id: " + sourceId );
                return response;
            }

            // Loads the page or template model whose properties feed the property-based
            // suggestions below.
            AbstractPageAsset asset = getPageAsset( request, csClient, lsContext );
            if ( asset == null )
            {
                LOGGER.error( "Unable to get asset vpath based on source id: " + sourceId );
                return response;
            }

            // The vpath string is attached to every suggestion taken from the asset itself, so the
            // client can tell where each one came from.
            CSVPath assetVPath = getVPathFromAreaRelativeId( csClient, request.getProjectId(), request.getSourceId() );
            if ( assetVPath == null )
            {
                LOGGER.error( "Unable to get asset vpath based on source id: " + sourceId );
                return response;
            }
            String assetVPathString = assetVPath.toString();

            // Always keep OTCA suggestions at the top
            if ( OTCAConnectorConfig.isOTCAActive() )
            {

                // Only preview text is sent to OTCA; metadata is added separately below as its own
                // suggestions.
                String queryString =
                    generateQueryForSource( PageOrTemplateExtractSelection.CONTENT_ONLY, sourceId,
                                            AssetTypeEnum.fromString( sourceType ), request, csClient, lsContext );

                List<String> keywords = null;

                try
                {

                    // All extraction tuning except the confidence threshold comes from the
                    // OTCAConfig singleton.
                    OTCAConfig otcaConfig = OTCAConfig.getInstance();
                    OTCAHelper.KeywordsAndSummary keywordsAndSummary =
                        OTCAHelper.getKeywordsAndSummary( queryString, assetVPathString,
                                                          otcaConfig.getConceptExtractorNumberOfSimpleConcepts(),
                                                          otcaConfig.getConceptExtractorNumberOfComplexConcepts(),
                                                          otcaConfig.getConceptExtractorRelevancyLevel(),
                                                          otcaConfig.getEntityExtractorCartridgesList(),
                                                          otcaConfig.getEntityExtractorRuleBasedCartridgesList(),
                                                          otcaConfig.isEntityExtractorOutputSubterms(),
                                                          otcaConfig.isEntityExtractorOutputParents(),
                                                          otcaConfig.getSummaryExtractorKBId(),
                                                          otcaConfig.getSummaryExtractorPercentage(),
                                                          otcaConfig.getSummaryExtractorNumberOfSentences(),
			                                              OTCA_CONFIDENCE_THRESHOLD_LEVEL);
                    // A null result yields no concepts.
                    if ( keywordsAndSummary == null )
                    {
                        keywords = new ArrayList<>();
                    }
                    else
                    {
                        keywords = keywordsAndSummary.getKeywords();
                    }

                }
                catch ( OTCAException e )
                {
                    // Any OTCA failure leaves the concept list empty, so the page property and EA
                    // suggestions are still returned.
                    keywords = new ArrayList<>();
                    if ( e.getMessage().contains( OTCA_LANGUAGE_UNSUPPORTED_EXCEPTION_SUBSTRING ) )
                    {
                        LOGGER.info( "OTCA was unable to detect the language for assetVPathString: "
                            + assetVPathString );
                        // A language detection failure is reported to the client as one
                        // placeholder concept with the final flag false; real concepts are added
                        // with true.
                        response.add( new TextMiningKeywordSuggestion( "none",
                                                                       KeywordSuggestion.KeywordSuggestionType.OTCA_CONCEPT,
                                                                       OTCA_KEYWORD_SUGGESTION_TYPE, assetVPathString,
                                                                       false ) );
                    }
                    else
                    {
                        LOGGER.error( "Error while retrieving keywords from Magellan: ", e );
                    }
                }

                // Blank concepts are skipped and the rest are trimmed.
                for ( String keyword : keywords )
                {
                    if ( StringUtils.isNotEmpty( keyword ) )
                    {
                        response.add( new TextMiningKeywordSuggestion( keyword.trim(),
                                                                       KeywordSuggestion.KeywordSuggestionType.OTCA_CONCEPT,
                                                                       OTCA_KEYWORD_SUGGESTION_TYPE, assetVPathString,
                                                                       true ) );
                    }
                }
            }

            PageProperties properties = asset.getPageProperties();

            // Title and description are offered whole, not split into words.
            if ( StringUtils.isNotEmpty( properties.getTitle() ) )
            {
                response.add( new KeywordSuggestion( properties.getTitle(), KeywordSuggestion.KeywordSuggestionType.PAGE_PROPERTY,
                                                     "page_title", assetVPathString ) );
            }

            if ( StringUtils.isNotEmpty( properties.getDescription() ) )
            {
                response.add( new KeywordSuggestion( properties.getDescription(), KeywordSuggestion.KeywordSuggestionType.PAGE_PROPERTY,
                                                     "page_description", assetVPathString ) );
            }

            // Only site templates contribute their own description in addition to the page
            // properties.
            if ( sourceTypeEnum == AssetTypeEnum.SITE_TEMPLATE && StringUtils.isNotEmpty( asset.getDescription() ) )
            {
                response.add( new KeywordSuggestion( asset.getDescription(), KeywordSuggestion.KeywordSuggestionType.PAGE_PROPERTY,
                                                     "template_description", assetVPathString ) );
            }

            String pageKeywords = properties.getKeywords();
            if ( StringUtils.isNotEmpty( pageKeywords ) )
            {
                // Page keywords are split on commas; for example "a, b,,c" yields a, b and c after
                // trimming and skipping empty pieces.
                String[] keywords = splitString( pageKeywords, "," );
                // splitString returns null only for empty input, which the surrounding check
                // already excludes.
                if ( keywords != null )
                {
                    for ( String keyword : keywords )
                    {
                        if ( StringUtils.isNotEmpty( keyword ) )
                        {
                            response.add( new KeywordSuggestion( keyword.trim(), KeywordSuggestion.KeywordSuggestionType.PAGE_PROPERTY,
                                                                 "page_keywords", assetVPathString ) );
                        }
                    }
                }
            }

            String[] keywords;
            // Only EAs that pass the suggestcontent filter and have values of at least two
            // characters arrive here, so splitString never returns null in this loop.
            List<CSExtendedAttribute> eaList = extractEAList( csClient, assetVPath );
            for ( CSExtendedAttribute ea : eaList )
            {
                String eaName = ea.getName();
                // The keywords EA is split into individual suggestions; every other EA value
                // becomes one trimmed suggestion named after its EA.
                if ( eaName.equals( "TeamSite/Metadata/Keywords" ) )
                {

                    keywords = splitString( ea.getValue(), "," );
                    for ( String keyword : keywords )
                    {
                        if ( StringUtils.isNotEmpty( keyword ) )
                        {
                            response.add( new KeywordSuggestion( keyword.trim(), KeywordSuggestion.KeywordSuggestionType.EA, eaName,
                                                                 assetVPathString ) );
                        }
                    }

                }
                else
                {
                    if ( StringUtils.isNotEmpty( ea.getValue() ) )
                    {
                        response.add( new KeywordSuggestion( ea.getValue().trim(), KeywordSuggestion.KeywordSuggestionType.EA,
                                                             ea.getName(), assetVPathString ) );
                    }
                }
            }

            PaginationResponse<AssociatedFile> associationResponse =
                getAssociatedFiles( csClient, assetVPath );
            List<AssociatedFile> associationList = associationResponse.getItems();

            for ( AssociatedFile associatedFile : associationList )
            {
                // Only associations whose type equals Sitepub.Deployable, ignoring case,
                // contribute. Their tags and keywords EAs are split on commas, other EAs are taken
                // whole, and each suggestion is labelled with the associated file's own vpath.
                if ( associatedFile.getAssociationType().equalsIgnoreCase( "Sitepub.Deployable" ) )
                {

                    String associatedFileVpath = associatedFile.getVPath();
                    // The associated file's path string is wrapped in a new CSVPath to read its
                    // EAs.
                    List<CSExtendedAttribute> assoFileEaValues =
                        extractEAList( csClient, new CSVPath( associatedFileVpath ) );

                    for ( CSExtendedAttribute ea : assoFileEaValues )
                    {

                        String eaName = ea.getName();
                        if ( eaName.equals( "TeamSite/Metadata/MediaManagement/Tags" )
                            || eaName.equals( "TeamSite/Metadata/Keywords" ) )
                        {
                            keywords = splitString( ea.getValue(), "," );
                            for ( String keyword : keywords )
                            {
                                if ( StringUtils.isNotEmpty( keyword ) )
                                {
                                    response.add( new KeywordSuggestion( keyword.trim(), KeywordSuggestion.KeywordSuggestionType.EA,
                                                                         eaName, associatedFileVpath ) );
                                }
                            }
                        }
                        else
                        {
                            if ( StringUtils.isNotEmpty( ea.getValue() ) )
                            {
                                response.add( new KeywordSuggestion( ea.getValue().trim(), KeywordSuggestion.KeywordSuggestionType.EA,
                                                                     eaName, associatedFileVpath ) );
                            }
                        }
                    }
                }
            }

            return response;

        }
        catch ( CSException e )
        {

            // Both failure kinds map to the same message key but keep separate log text.
            LOGGER.error( "Error occured while parsing the asset for keyword suggestion.", e );
            throw new TeamsiteServiceException( SERVICE_KEYWORDS_SUGGEST_ERROR );

        }
        catch ( Exception e )
        {

            LOGGER.error( "Error occured while fetching keyword suggestion.", e );
            throw new TeamsiteServiceException( SERVICE_KEYWORDS_SUGGEST_ERROR );

        }

    }

    /**
     * Returns null for null or empty input, so callers must check before iterating. The delimiter
     * is a regular expression and trailing empty pieces are dropped; for example "a,,b," split on
     * "," gives a, an empty string and b.
     */
    private String[] splitString( String inputString, String delimiter )
    {

        if ( StringUtils.isEmpty( inputString ) )
        {
            return null;
        }
        return inputString.split( delimiter );

    }

    /**
     * Returns the extracted query text for pages and templates, and an empty string, after
     * logging, for any other source type.
     */
    private String generateQueryForSource( PageOrTemplateExtractSelection extractWhat, String sourceId,
                                           AssetTypeEnum sourceType, AssetSuggestRequest request, CSClient csClient,
                                           LiveSiteContext lsContext )
        throws CSException
    {

        if ( checkSourceTypeForSuggestion( sourceId, sourceType ) )
        {
            return extractContentAndOrMetadataFromPage( extractWhat, request, csClient, lsContext );
        }
        else
        {
            LOGGER.error( "Unsuppported source type for extracting content: " + sourceType + " id: " + sourceId );
            return "";
        }

    }

    /**
     * Only site pages and site templates qualify. A null type makes the enum switch throw
     * NullPointerException.
     */
    private boolean checkSourceTypeForSuggestion( String sourceId, AssetTypeEnum sourceType )
    {

        switch ( sourceType )
        {
            case SITE_PAGE:
            case SITE_TEMPLATE:
                return true;
            default:
                return false;
        }

    }

    /**
     * Resolves the source vpath, loads the page or template and its editor configuration, then
     * appends preview text, metadata, or both to one builder. Content is always appended before
     * metadata, so a CONTENT_AND_METADATA query starts with page words.
     */
    private String extractContentAndOrMetadataFromPage( PageOrTemplateExtractSelection extractWhat,
                                                        AssetSuggestRequest request, CSClient csClient,
                                                        LiveSiteContext lsContext )
        throws CSException
    {

        String projectId = request.getProjectId();
        String id = request.getSourceId();
        CSVPath assetVPath = getVPathFromAreaRelativeId( csClient, projectId, id );
        String siteId = getSiteId( assetVPath.toString() );
        StringBuilder queryStringBuilder = new StringBuilder();
        AbstractPageAsset asset = null;
        EditorConfiguration editorConfiguration = null;

        // Anything the path helper does not recognise as a page is treated as a template.
        if ( VPathHelper.getInstance().isPage( assetVPath.toString() ) )
        {

            PageService service = (PageService) StoreServiceFactory.getInstance().getService( RequestType.PAGES );
            asset = service.getPage( csClient, projectId, siteId, id, lsContext );
            editorConfiguration = service.getEditorConfiguration( csClient, projectId, siteId, id, lsContext );

        }
        else
        {

            // The template name is the file name with its extension removed; for example promo.xml
            // gives promo. String.replace removes every occurrence of the suffix, not only the
            // last one.
            String templateName = assetVPath.getName().replace( "." + assetVPath.getExtension(), "" );
            TemplateService service =
                (TemplateService) StoreServiceFactory.getInstance().getService( RequestType.TEMPLATES );
            // The template lookup honours the request's global and submitted flags.
            asset =
                service.getTemplate( csClient, projectId, siteId,
                                     assetVPath.getName().replace( "." + assetVPath.getExtension(), "" ),
                                     request.isGlobal(), request.isUsingSubmitted(), lsContext );
            editorConfiguration = service.getEditorConfiguration( csClient, projectId, siteId, templateName, lsContext );

        }

        // The preview URL from the editor configuration is what extractPageContent fetches to read
        // the rendered text.
        String previewURL = editorConfiguration.getPageTemplateUrl();

        if ( extractWhat.equals( PageOrTemplateExtractSelection.CONTENT_ONLY )
            || extractWhat.equals( PageOrTemplateExtractSelection.CONTENT_AND_METADATA ) )
        {

            extractPageContent( csClient, queryStringBuilder, previewURL );
            if ( LOGGER.isDebugEnabled() )
            {
                LOGGER.debug( "Appended content to Query string for fetching suggestions:\n" + queryStringBuilder );
            }

        }

        if ( extractWhat.equals( PageOrTemplateExtractSelection.METADATA_ONLY )
            || extractWhat.equals( PageOrTemplateExtractSelection.CONTENT_AND_METADATA ) )
        {

            // Page properties are appended only when an asset was loaded, but EA values are
            // appended regardless.
            if ( asset != null )
            {
                PageProperties properties = asset.getPageProperties();
                queryStringBuilder.append( properties.getTitle() + " " );
                queryStringBuilder.append( properties.getDescription() + " " );

                if ( VPathHelper.getInstance().isTemplate( assetVPath.toString() ) )
                {
                    queryStringBuilder.append( asset.getDescription() + " " );
                }

                // Keywords are turned into spaces so that each one becomes a separate query term.
                // Missing page keywords add nothing.
                queryStringBuilder.append( StringUtils.defaultString( properties.getKeywords() ).replaceAll( ",", " " ) );
            }

            // Adds the EA values of the asset and of its deployable associated files, each
            // followed by a space.
            getEAFromAssociatedFiles( csClient, assetVPath, queryStringBuilder );
            if ( LOGGER.isDebugEnabled() )
            {
                LOGGER.debug( "Appended EAs to Query string for fetching suggestions:\n" + queryStringBuilder );
            }

        }

        return queryStringBuilder.toString();

    }

    /**
     * Loads the page or template model for keyword suggestion the same way query extraction does,
     * but always requests the template with the global and submitted flags false.
     */
    private AbstractPageAsset getPageAsset( AssetKeywordSuggestRequest request, CSClient csClient,
                                            LiveSiteContext lsContext )
        throws CSException
    {

        String projectId = request.getProjectId();
        String id = request.getSourceId();
        CSVPath assetVPath = getVPathFromAreaRelativeId( csClient, projectId, id );
        String assetVPathString = assetVPath.toString();
        String siteId = getSiteId( assetVPathString );
        StringBuilder queryStringBuilder = new StringBuilder();
        AbstractPageAsset asset = null;
        EditorConfiguration editorConfiguration = null;

        if ( VPathHelper.getInstance().isPage( assetVPathString ) )
        {

            PageService service = (PageService) StoreServiceFactory.getInstance().getService( RequestType.PAGES );
            asset = service.getPage( csClient, projectId, siteId, id, lsContext );

        }
        else
        {

            TemplateService service =
                (TemplateService) StoreServiceFactory.getInstance().getService( RequestType.TEMPLATES );
            asset =
                service.getTemplate( csClient, projectId, siteId,
                                     assetVPath.getName().replace( "." + assetVPath.getExtension(), "" ), false, false,
                                     lsContext );

        }

        return asset;

    }

    /**
     * Renders the source through its preview URL on the local host and appends its visible words
     * to the builder. Failures are only logged, so the builder keeps whatever was appended before
     * the failure and the caller carries on with metadata.
     */
    private void extractPageContent( CSClient csClient, StringBuilder queryStringBuilder, String previewURL )
    {

        HttpUtil.Response resp = null;
        try
        {

            // Read content from preview url
            Map<String, String> headers = new HashMap<>();
            // The session string is sent as the IWAUTH cookie, so the preview is rendered under
            // the caller's content store session.
            headers.put( "Cookie", "IWAUTH=" + csClient.getContext().getSessionString() );

            HttpUtil.HTTPRequestParameters requestParameters =
                HttpUtil.getInstance().new HTTPRequestParameters();
            requestParameters.setHeaders( headers );
            requestParameters.setURL( "http://localhost/" + previewURL );

            resp = HttpUtil.getInstance().fetchGetResponse( requestParameters );

            // IOUtils.toString without a charset reads the stream using the platform default
            // encoding.
            String htmlBody = IOUtils.toString( resp.getResponseDataStream() );

            Document htmlDoc = Jsoup.parse( htmlBody );

            // Punctuation, newlines, tabs, and any single character standing between two spaces
            // are all replaced by a space; for example "x a y" becomes "x y".
            String regex = "\\p{Punct}|\n|\t|\\ .\\ ";
            String pageText = htmlDoc.body().text().replaceAll( regex, " " );
            // Splitting on single spaces keeps empty tokens wherever spaces were doubled, and
            // those empty tokens count towards the 700 limit.
            String[] words = pageText.split( " " );

            // Pages with more than 700 tokens are condensed by TF-IDF ranking instead of being
            // copied word by word.
            if ( words.length > 700 )
            {
                queryStringBuilder.append( calcTFIDF( words ) );
                return;
            }

            // Shorter pages contribute each distinct trimmed token once, in first-seen order and
            // followed by a space; for example "red car red" becomes "red car ".
            Set<String> wordSet = new HashSet<>();
            int wordCount = 0;

            for ( String word : pageText.split( " " ) )
            {

                String trimmedWord = word.trim();
                if ( !wordSet.contains( trimmedWord ) )
                {
                    wordSet.add( trimmedWord );
                    queryStringBuilder.append( trimmedWord + " " );
                    wordCount++;
                }
                if ( wordCount > 700 )
                {
                    break;
                }

            }

        }
        catch ( IOException e )
        {
            LOGGER.error( "Failed to parse preview for the page or template with URL: " + previewURL, e );
        }
        catch ( Exception e )
        {
            LOGGER.error( "Failed to get preview for the page or template with URL: " + previewURL, e );
        }
        finally
        {
            // The connection is released even when reading or parsing fails.
            if ( resp != null )
            {
                HttpUtil.getInstance().releaseConnection( resp.getClientWrapper() );
            }
        }

    }

    /**
     * Appends the asset's own filtered EA values, then those of each associated file whose type
     * equals Sitepub.Deployable, ignoring case.
     */
    private void getEAFromAssociatedFiles( CSClient csClient, CSVPath assetVPath, StringBuilder queryStringBuilder )
        throws CSException
    {

        queryStringBuilder.append( extractEAValues( csClient, assetVPath, " " ) );

        PaginationResponse<AssociatedFile> associationResponse =
            getAssociatedFiles( csClient, assetVPath );
        List<AssociatedFile> associationList = associationResponse.getItems();

        for ( AssociatedFile associatedFile : associationList )
        {
            if ( associatedFile.getAssociationType().equalsIgnoreCase( "Sitepub.Deployable" ) )
            {

                queryStringBuilder.append( extractEAValues( csClient, new CSVPath( associatedFile.getVPath() ), " " ) );

            }
        }

    }

    /**
     * Fetches the asset's associations through the association service, using an English locale
     * and a request with the deleted flag set to false.
     */
    private PaginationResponse<AssociatedFile> getAssociatedFiles( CSClient csClient, CSVPath assetVPath )
        throws CSException
    {

        AssociationService associationService =
            (AssociationService) StoreServiceFactory.getInstance().getService( RequestType.ASSOCIATION );

        AssociationRequest associationRequest = new AssociationRequest( "-modDate", 0, -1 );
        associationRequest.setDeleted( false );
        PaginationResponse<AssociatedFile> associationResponse =
            associationService.getAssociations( csClient, Locale.forLanguageTag( "en" ), associationRequest,
                                                assetVPath.toString() );

        return associationResponse;

    }

    /**
     * Joins the filtered EA values of one file and puts the delimiter after each; for example
     * values x and y with a space give "x y ". A file with no qualifying EAs gives an empty
     * string.
     */
    private String extractEAValues( CSClient csClient, CSVPath fileVPath, String delimiter )
        throws CSException
    {

        List<CSExtendedAttribute> eaList = extractEAList( csClient, fileVPath );
        StringBuilder eaString = new StringBuilder();
        for ( CSExtendedAttribute ea : eaList )
        {
            eaString.append( ea.getValue() + delimiter );
        }
        return eaString.toString();

    }

    /**
     * Keeps only EAs that LscsMetadataConfig does not ignore for the suggestcontent purpose and
     * whose value is longer than one character, so a value like Y is dropped.
     */
    private List<CSExtendedAttribute> extractEAList( CSClient csClient, CSVPath fileVPath )
        throws CSException
    {

        CSExtendedAttribute[] fileEAs = getFileEAs( csClient, fileVPath );
        List<CSExtendedAttribute> eaList = new ArrayList<>();
        LscsMetadataConfig lscsMetadataConfig = LscsMetadataConfig.getInstance();
        for ( CSExtendedAttribute fileEA : fileEAs )
        {
            if ( !lscsMetadataConfig.isMetadataIgnored( "suggestcontent", fileEA.getName() )
                && fileEA.getValue().length() > 1 )
            {
                eaList.add( fileEA );
            }
        }
        return eaList;
    }

    /**
     * Lists every EA name with the pattern .* and then reads all their values in one call. The
     * file must be a CSSimpleFile, or the cast fails with ClassCastException.
     */
    private CSExtendedAttribute[] getFileEAs( CSClient csClient, CSVPath fileVPath )
        throws CSException
    {

        CSSimpleFile file = (CSSimpleFile) csClient.getFile( fileVPath );
        CSNameSizePair[] pairs = file.getExtendedAttributeNames( ".*" );
        String[] eaNames = new String[pairs.length];
        for ( int i = 0; i < pairs.length; i++ )
        {
            eaNames[i] = pairs[i].getName();
        }
        return file.getExtendedAttributes( eaNames );

    }

    /**
     * Ranks the words of a long page by TF-IDF scores summed over ten consecutive equal chunks.
     * Returns up to 751 of them, highest score first, each followed by a space.
     */
    private String calcTFIDF( String[] words )
    {

        // Integer division fixes the chunk size before rounding, so Math.round has nothing to
        // round. For 1005 words each chunk holds 100, and the last 5 words are left out.
        int docSize = Math.round( words.length / 10 );
        List<List<String>> docs = new ArrayList<>();
        for ( int i = 0; i < 10; i++ )
        {
            List<String> doc = new ArrayList<>();
            for ( int j = 0; j < docSize; j++ )
            {
                // With more than 700 words, ten chunks of words.length / 10 never reach past the
                // last word, so this check holds for every index.
                if ( ( ( i * docSize ) + j ) <= ( words.length - 1 ) )
                {
                    doc.add( words[( i * docSize ) + j].trim() );
                }
            }
            docs.add( doc );
        }

        List<Map<String, Double>> tf = new ArrayList<>();
        List<Set<String>> docSet = new ArrayList<>();
        List<Map<String, Double>> tfidf = new ArrayList<>();

        for ( List<String> doc : docs )
        {
            Map<String, Double> docTF = calcTF( doc );
            tf.add( docTF );
            docSet.add( docTF.keySet() );
        }

        // IDF is computed from each chunk's distinct words, so a word repeated within a chunk
        // counts only once for that chunk.
        Map<String, Double> idf = calcIDF( docSet );
        Map<String, Double> tfidfSum = new HashMap<>();

        for ( Map<String, Double> docTF : tf )
        {
            Map<String, Double> docTFIDF = new HashMap<>();
            for ( String word : docTF.keySet() )
            {
                // Every word in a chunk's TF map was also counted by calcIDF, so the IDF lookup
                // always finds a value.
                docTFIDF.put( word, docTF.get( word ) * idf.get( word ) );
            }
            tfidf.add( docTFIDF );
        }

        // Scores are summed across chunks. A word present in all ten chunks has IDF log(10/10) =
        // 0, so it sums to 0 and sorts to the bottom.
        for ( Map<String, Double> docTFIDF : tfidf )
        {
            for ( String word : docTFIDF.keySet() )
            {
                tfidfSum.put( word, tfidfSum.getOrDefault( word, 0.0 ) + docTFIDF.get( word ) );
            }
        }

        List<Map.Entry<String, Double>> keywords = new LinkedList<>( tfidfSum.entrySet() );

        // Negating the natural comparison sorts scores from highest to lowest. Equal scores keep
        // the HashMap's iteration order because Collections.sort is stable.
        Collections.sort( keywords, new Comparator<Map.Entry<String, Double>>()
        {
            public int compare( Map.Entry<String, Double> o1, Map.Entry<String, Double> o2 )
            {
                return -1 * ( o1.getValue().compareTo( o2.getValue() ) );
            }
        } );

        StringBuilder finalQueryString = new StringBuilder();

        int wordCount = 0;
        for ( Map.Entry<String, Double> keyword : keywords )
        {
            finalQueryString.append( keyword.getKey() + " " );
            wordCount++;
            // The check runs after appending, so the loop stops once 751 words have been added.
            if ( wordCount > 750 )
            {
                break;
            }
        }

        return finalQueryString.toString();

    }

    /**
     * For each word, counts how many chunk sets contain it and takes the log of the number of
     * chunks divided by that count. For example, a word found in 3 of 10 chunks maps to log(10/3),
     * and a word found in every chunk maps to 0. Each set holds a word only once, so
     * a chunk contributes at most 1 to a word's count.
     */
    private Map<String, Double> calcIDF( List<Set<String>> docSet )
    {

        Map<String, Double> idf = new HashMap<>();
        int docCount = docSet.size();

        for ( Set<String> doc : docSet )
        {
            for ( String word : doc )
            {
                idf.put( word, idf.getOrDefault( word, 0.0 ) + 1 );
            }
        }

        for ( String word : idf.keySet() )
        {
            // Multiplying by 1.0 forces floating-point division; for example 10 / 3 gives about
            // 3.33 rather than 3.
            idf.put( word, Math.log( ( 1.0 * docCount ) / idf.get( word ) ) );
        }

        return idf;

    }

    /**
     * Builds the word counts for one chunk and then rescales them by the chunk size. The second
     * loop runs once per distinct word, so each count is divided exactly once.
     */
    private Map<String, Double> calcTF( List<String> doc )
    {

        Map<String, Double> tf = new HashMap<>();
        int wc = doc.size();

        for ( String word : doc )
        {
            tf.put( word, tf.getOrDefault( word, 0.0 ) + 1 );
        }

        for ( String word : tf.keySet() )
        {
            // Each count becomes a fraction of the chunk size; for example a word seen 3 times in
            // a 100-word chunk scores 0.03. Chunks reach here with at least 70 words, so wc is
            // never zero.
            tf.put( word, tf.get( word ) / ( 1.0 * wc ) );
        }

        return tf;

    }

    /**
     * Selects which parts extractContentAndOrMetadataFromPage gathers. CONTENT_ONLY takes preview
     * text, METADATA_ONLY takes properties and EA values, and CONTENT_AND_METADATA enables both
     * blocks.
     */
    private static enum PageOrTemplateExtractSelection
    {
        CONTENT_ONLY, METADATA_ONLY, CONTENT_AND_METADATA,
    }

}
