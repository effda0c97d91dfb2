/*
 * A static factory maps a RequestType to a builder subclass whose constructor creates the matching
 * BaseRequest, then attaches the client object found on the servlet request. Shared chainable
 * setters for paging, query, folder, recursion, mode and metadata filters write to that same
 * request, and buildRequest returns it. These base setters return RequestBuilder, so subclass
 * setters must come earlier in a chain or need a cast.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.BaseRequest;
import com.hp.wcm.wcmservice.request.MetadataFilter;
import com.hp.wcm.wcmservice.request.RequestType;
import com.melvaza.cssdk.common.CSClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RequestBuilder{
	
	private static final Log LOGGER = LogFactory.getLog(RequestBuilder.class);
	
    /**
     * Set by each subclass constructor and cast to the subclass type by its setters. Every method
     * here writes to this one object.
     */
    protected BaseRequest request;
    
    protected RequestBuilder() {	
    }

    public static RequestBuilder createRequestBuilder(RequestType requestType, HttpServletRequest httpServletRequest ) {
    		
        RequestBuilder builder = null;
        
        // CURRENTWORKDATA and SUBMITTEDWORKDATA both get WorkDataRequestBuilder, so the builder
        // itself does not record which of the two was asked for.
        switch (requestType) 
        {
        case PROJECTS: 			builder = new ProjectRequestBuilder();
        								break;        						
        case SITES:					builder = new SiteRequestBuilder();
        								break;
        case APPS :					builder = new HybridAppRequestBuilder();
        								break;
        case APP_PACKGES: 	builder = new HybridAppPackageRequestBuilder();
        								break;
        case TEMPLATES:			builder = new TemplateRequestBuilder();
        								break;								        								
        case SITEPIBLISHERTEMPLATES:	builder = new SitePublisherTemplateRequestBuilder();
        								break;
        case COMPONENTS: 			builder = new ComponentRequestBuilder();
        								break;
        case ASSETS:					builder = new AssetRequestBuilder();
        								break;
        case VERSION:				builder = new VersionRequestBuilder();
        								break;
        case PROJECT_LOCALES:				builder = new ProjectLocaleRequestBuilder();
        								break;
        case TARGETING:				builder = new TargetingRequestBuilder();
        								break;
        case PAGES:					builder = new PageRequestBuilder();
        								break;	
        case CURRENTWORKDATA:		builder = new WorkDataRequestBuilder();
        								break;
        case SUBMITTEDWORKDATA:		builder = new WorkDataRequestBuilder();
        								break;
        case WORKFLOWTASKS:			builder = new WorkFlowTaskRequestBuilder();								
        								break; 
        case WORKFLOWLIST:				builder = new WorkflowListRequestBuilder();								
        								break; 
        case MEDIABIN_ASSETS:			builder = new MediaBinAssetsRequestBuilder();								
        								break;
        case GLOBAL_SEARCH:			builder = new GlobalSearchRequestBuilder();								
        								break;
        case MODULE_SERVICE:			builder = new ModuleRequestBuilder();
        								break;
        default: 
        	LOGGER.warn("unrecognized request type " + requestType);
        }

        // Read from the "iw.csclient" servlet attribute. If that attribute is absent, the cast
        // yields null and null is stored.
        CSClient csClient = (CSClient)httpServletRequest.getAttribute("iw.csclient");       
        builder.request.setCsClient(csClient);
            
        return builder;
    }

    /**
     * Null offset becomes 0 and null limit becomes -1 before storing. For example,
     * pagination("name", null, 25) stores sort "name", offset 0 and limit 25; sort is stored even
     * when null.
     */
    public RequestBuilder pagination(String sort, Integer offset, Integer limit) {
    	offset = offset == null ? 0 :offset;
    	limit = limit == null ? -1 : limit;
    	
        request.setSort(sort);
        request.setOffset(offset);
        request.setLimit(limit);
        return this;
    }
    

     /**
      * Same defaults, but sort is left untouched.
      */
     public RequestBuilder pagination(Integer offset, Integer limit) {
    	offset = offset == null ? 0 : offset;
    	limit = limit == null ? -1 : limit;
    	
    	request.setOffset(offset);
        request.setLimit(limit);
        return this;
    }
    
    /**
     * Returns the builder's own request, so later setter calls still change it.
     */
    public BaseRequest buildRequest() {
        return request;
    }
    
    public RequestBuilder query(String query) {      
        request.setQuery(query);
        return this;
    }
    
    /**
     * Null or empty input comes back unchanged; otherwise the text is decoded as UTF-8 form
     * encoding, so "a%2Fb+c" becomes "a/b c". Only UnsupportedEncodingException is caught, in
     * which case the input is returned and the error is logged.
     */
    public static String decodeURL(String encodedURL) {
        String result;
        try {
        	result =  StringUtils.isEmpty(encodedURL)?encodedURL:URLDecoder.decode(encodedURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	result = encodedURL;
        	LOGGER.error("UnsupportedEncodingException decoding string: " + encodedURL, e);
        }
        return result;
    }
    
    /**
     * Stores the folder as given; ComponentRequestBuilder overrides this to decode and normalize
     * it.
     */
    public RequestBuilder folder(String folder) {  	
        request.setFolder(folder ,false); 
        return this;
    }
	public RequestBuilder recursive(boolean recursive) {
		request.setRecursive(recursive);
		return this;
	}
	public RequestBuilder mode(String mode) {
		request.setMode(mode);
		return this;
	}
	public RequestBuilder metadataFilters(List<MetadataFilter> metadataFilters) {
		request.setMetadataFilters(metadataFilters);
		return this;
	}
}
