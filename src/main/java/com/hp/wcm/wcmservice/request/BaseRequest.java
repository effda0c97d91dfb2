package com.hp.wcm.wcmservice.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * <p>
 * Basic abstract request class,
 * cannot be instantiated.<br/>
 * <br/>
 * It contains sorting and paging attributes.<br/>
 * By default they are sorted by modified date in descending order,
 * paging - index is used starting from 0, page size is 10 by default.<br/>
 * A page size of -1 means unrestricted paging.<br/>
 * The filters attribute is a list of RequestFilter objects and is used to
 * filter query by attributes such as name, id, etc.<br/>
 * </p>
 * 
 * 
 * 
 */
public abstract class BaseRequest {
	
	public static final int DEFAULT_PAGE_SIZE = 10;
	
	public static final String DEFAULT_SORT = "-modDate";
	
	public static final boolean DEFAULT_DELETED = false;
	
	public static final String DEFAILT_LOCKED_OR_MODIFIED = "allFiles";
	
	public static final boolean RECURSIVE_SEARCH = false;
	
	private String query;
	
	/**
	 * Stored without the sign; order holds the direction.
	 */
	private String sort = DEFAULT_SORT;
	
	private Order order = Order.DESC;
		
	private int offset;
	
	private int limit = DEFAULT_PAGE_SIZE;
	
	private String folder;
	
	private boolean recursive = RECURSIVE_SEARCH;
	
	private Mode mode = Mode.BROWSE;

	@JsonIgnore
	private CSClient csClient;
	
	/**
	 * RequestFilters for CSDK ValueFilter
	 */
	@JsonIgnore
	private List<RequestFilter>filters;

	/**
	 * Metadata and extended filters.
	 */
	private List<MetadataFilter> metadataFilters;

	public BaseRequest() {
		super();
		// Filters must exist before subclass constructors call addFilter.
		initFilters();
	}

	public BaseRequest(String query, String sort, int offset, int limit) {
		super();
		initFilters();
		this.query = query;
		// Sort goes through setSort so the sign prefix is parsed and removed.
		setSort(sort);
		setOffset(offset);
		// The limit is assigned directly and skips setLimit's clamp, so values below -1 are kept
		// here.
		this.limit = limit;
	}
	
	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @param query query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * 
	 * Sort the order of retrieved results by pattern (ex: "+propertyName" or "-propertyName").
	 * "+" sign: ascending order
	 * "-" sign: descending order
	 * Default: descending order
	 * 
	 * 
	 * @param sort the sort to set
	 */
	public void setSort(String sort) {
		// A null, empty or one-character value keeps the previous sort and order.
		if (sort == null || sort.length() <= 1) {
			return;
		}
		
		char orderChar = sort.charAt(0);
		if (orderChar == '+') {
			this.order = Order.ASC;
		} else if (orderChar == '-') {
			this.order = Order.DESC;
		} else {
			// Without a leading sign the whole call is ignored: "name" leaves the sort unchanged,
			// "+name" gives sort "name" with ASC.
			return;
		}
		this.sort = sort.substring(1);
	}

	/**
	 * @return the sort without the prefix sign
	 */
	public String getSort() {
		return sort;
	}
	
	/**
	 * @return the order by which the retrieved results are sorted
	 */
	public Order getOrder() {
		return order;
	}

	/**
	 * @return the offset (page)
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Page - first retrieved result
	 * 
	 * @param offset New offset value.
	 * If offset is smaller than 0 zero will be used.
	 * 
	 */
	public void setOffset(int offset) {
		// Negatives clamp to 0, e.g. -5 gives 0.
		this.offset = (offset < 0) ? 0 : offset;
	}

	/**
	 * @return the limit (page size) of the retrieved results
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Page size - the number of returned results per page
	 * 
	 * @param limit New limit value.
	 * If set value is lower than -1,
	 * the page size is set to -1 (unrestricted)
	 * 
	 * 
	 */
	public void setLimit(int limit) {
		// Only values below -1 are clamped; 0 is stored as is.
		if (limit < -1) {
			limit = -1; // page size unrestricted!
		}
		
		this.limit = limit;
	}
	
	/**
	 * @return the client
	 */
	@JsonIgnore
	public CSClient getCsClient() {
		return csClient;
	}

	/**
	 * @param csClient
	 *            the client to set
	 */
	public void setCsClient(CSClient csClient) {
		this.csClient = csClient;
	}
	
	private void initFilters()
	{
		filters = new ArrayList<RequestFilter>(); 
	}
	
	protected void addFilter(RequestFilter filter) 
	{
		filters.add(filter);
	}
	
	public List<RequestFilter> getFilters() 
	{	
		return filters;
	}
	
	public void setFilters(List<RequestFilter> filters) 
	{			
		// Replaces the list, including the defaults a subclass added; null makes later addFilter
		// calls throw.
		this.filters = filters;
	}

	
	public String getFolder() {
		return folder;
	}

	public void setFolder(String folderName) {
		setFolder(folderName, true);
	}
	
	public void setFolder(String folderName, boolean toDecode) {
		if (toDecode) {
			// Empty input becomes null; otherwise the value is URL-decoded and then vpath-decoded.
			String decodedFolder = StringUtils.isEmpty(folderName) ? null : VPathEncodeUtil.decode(RequestBuilder.decodeURL(folderName));
			// The root "/" is stored as null, the same as no folder.
			decodedFolder = "/".equals(decodedFolder) ? null : decodedFolder;
			this.folder = decodedFolder;
		} else
			this.folder = folderName;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	
	public boolean isRecursive() {
		return recursive;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(String mode) {
		// Only "search" in any case switches the mode; any other value leaves the current mode,
		// and nothing switches back to BROWSE.
		if (mode != null && mode.equalsIgnoreCase("search")) {
			this.mode = Mode.SEARCH;
		}
	}
	
	public List<MetadataFilter> getMetadataFilters() {
		return metadataFilters;
	}

	public void setMetadataFilters(List<MetadataFilter> metadataFilters) {
		this.metadataFilters = metadataFilters;
	}
}
