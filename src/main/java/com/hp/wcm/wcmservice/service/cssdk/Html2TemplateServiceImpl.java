/*
 * Imports a ZIP of HTML pages into a site's importHTML folder in a project's work area, lists and
 * serves those pages, and turns an edited page into a template. uploadFile stores the archive,
 * optionally through an antivirus quarantine. getHtmlFileList returns paged listings whose ids are
 * encoded area-relative paths, and getHtml decodes such an id, reads the page and injects a base
 * href so its relative links resolve under the url prefix path. saveTemplate sets the template's
 * CSS and JS resources, adds every component through TemplateService in section, column and
 * in-column order, pads column widths to a 12-column grid and then removes the template's
 * Html2Template extended attribute. saveDraft and retrieveDraft keep the editor's draft as a
 * string in that attribute, and urls inside component data are rewritten to "$URL_PREFIX/" paths
 * before they are stored.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.Html2TemplateException;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.Html2TemplateComponent;
import com.hp.wcm.wcmservice.model.Html2TemplateWrapper;
import com.hp.wcm.wcmservice.model.LayoutAddOperation;
import com.hp.wcm.wcmservice.model.LayoutMoveOperation;
import com.hp.wcm.wcmservice.model.PageProperties;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.XmlDataModel;
import com.hp.wcm.wcmservice.request.AddComponentRequest;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToNewColumnRequest;
import com.hp.wcm.wcmservice.request.UpdateComponentRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.ZipUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.json.JsonUtils;
import com.melvaza.livesite.model.mobile.Device;
import com.melvaza.livesite.model.page.BaseComponent;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.wcm.service.antivirus.AntiVirusHelper;
import com.melvaza.wcm.service.antivirus.AntiVirusRegistryException;
import com.melvaza.wcm.service.filescanservice.quarantine.AntiVirusQuarantine;
import com.melvaza.wcm.service.filescanservice.quarantine.AntiVirusQuarantineFactory;
import com.melvaza.wcm.service.filescanservice.scanner.AntiVirusScannerException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service bean. The vpath, url-prefix, url-decoding and context helpers it calls
 * (getWorkAreaVPath, getTemplateVPath, getTempVPath, getUrlPrefixPath, getURLDecodedPath,
 * getLiveSiteContext) are not declared here and are inherited from Html2TemplateService.
 */
@Service
public class Html2TemplateServiceImpl extends Html2TemplateService {

	private static final Log LOGGER = LogFactory
			.getLog(Html2TemplateServiceImpl.class);

	/**
	 * Captures the opening head tag, with its attributes, as group 1 so that modifyHtml can write
	 * it back and put the new base element right after it.
	 */
	private static final Pattern HEAD_ELEMENT_PATTERN = Pattern
			.compile("(<head[^>]*>)");
	/**
	 * Matches each existing base element that begins exactly with "<base href"; modifyHtml strips
	 * all of them before adding its own.
	 */
	private static final Pattern BASE_HREF_PATTERN = Pattern
			.compile("(<base href[^>]*>)");
	/**
	 * Placeholder prefix for rewritten urls. The same literal "$URL_PREFIX/" is spelled out again
	 * in createUpdateComponentRequest and replaceStyleBackGroundImage, so all three must change
	 * together.
	 */
	private static final String URL_PREFIX_TOKEN = "$URL_PREFIX/";
	/**
	 * Component names are tested with contains, so any component whose name includes one of these
	 * strings is treated as that kind.
	 */
	private static final String BASIC_CONTENT_COMPONENT = "Basic Content";
	private static final String BASIC_IMAGE_COMPONENT = "Basic Image";
	private static final String BASIC_EMBED_HTML_COMPONENT = "Basic Embed HTML";
	/**
	 * Keys of the property map sent in an UpdateComponentRequest; the PROPERTY_ID entry names
	 * which of these keys was filled.
	 */
	private static final String PROPERTY_ID_CONTENT = "$PROPERTY_ID[CONTENT]";
	private static final String PROPERTY_ID_IMGSRC = "$PROPERTY_ID[IMGSRC]";
	private static final String PROPERTY_ID_HTML = "$PROPERTY_ID[HTML]";
	private static final String PROPERTY_ID = "propertyID";
	/**
	 * Built once and shared by every resource map that createResource returns, so each CSS or JS
	 * resource applies to all device types.
	 */
	private static final List<Device> ALL_DEVICES = Device
			.buildForAllDeviceTypes();
	/**
	 * Matches "background: url(...)" or "background-image: url(...)" with exactly one space after
	 * the colon. Group 1 is "-image" when present; group 2, named url, holds everything up to the
	 * closing parenthesis, including any quotes and trailing spaces.
	 */
	private static final Pattern STYLE_BACKGROUND_IMAGE_PATTERN = Pattern
			.compile("background(-image)?: url[\\s]*\\([\\s]*"
					+ "(?<url>[^\\)]*)[\\s]*\\)[\\s]*");
	/**
	 * Width of the layout grid; saveTemplate widens the last visited column of a section until
	 * that section's widths add up to this.
	 */
	private static final int MAX_COLUMNS_IN_GRID = 12;

	/**
	 * @see Html2TemplateService#uploadFile(CSClient, String, String, MultipartFile)
	 */
	@Override
	public StatusResponse uploadFile(CSClient client, String projectId,
			String siteId, MultipartFile file) throws Html2TemplateException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("upload begins to project:" + projectId + ", site:" + siteId);
		}
		try {
			StatusResponse response = new StatusResponse(StatusType.ERROR);
			InputStream fileStream = file.getInputStream();
			InputStream scannedFileInputStream = null;
			long offset = 0;
			// A null stream becomes a plain Exception, which the last handler below wraps in
			// Html2TemplateException.
			if (null == fileStream) {
				throw new Exception(
						"Failed getting input stream for upload ZIP file ["
								+ file.getOriginalFilename() + "].");
			}
			// The upload target is the work area's importHTML/<siteId> folder; getHtmlFileList and
			// createResource build the same path, so these must stay in step.
			CSVPath fullVPath = getWorkAreaVPath(client, projectId).concat(
					"importHTML").concat(siteId);
			CSVPath tempVPath = null;
			try {
				// With scanning on, the upload goes into a quarantine location derived from the
				// target's area-relative path, and the stream handed back by the quarantine is the
				// one imported; with scanning off the raw upload stream is imported directly.
				if (AntiVirusHelper.isAntiVirusScanningEnabled()) {
					// Get the vpath location for quarantine
					tempVPath = getTempVPath(getWorkAreaVPath(client, projectId),
							fullVPath.getAreaRelativePath());
					AntiVirusQuarantine quarantine = AntiVirusQuarantineFactory
							.getInstance();
					scannedFileInputStream = quarantine.importFiletoQuarantine(
							tempVPath, file.getName(), fileStream,
							(int) file.getSize(), offset, file.getSize());
				} else {
					scannedFileInputStream = fileStream;
				}
			} catch (AntiVirusRegistryException e) {
				LOGGER.error(
						"AntiVirus configuration check failed. Aborting file scan.",
						e);
				// A registry failure aborts the upload before anything is imported; this exception
				// propagates to the outer handlers below.
				throw new TeamsiteServiceException(
						"AntiVirus configuration check failed.", e);
			}
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Uploading to: " + fullVPath.toString());
			// ZipUtil extracts the archive under fullVPath; a false result means the archive had
			// no root HTML file and is reported as a failure rather than a partial success.
			boolean zipFileIsOK = ZipUtil.importZip(client,
					scannedFileInputStream, fullVPath, this);
			if (!zipFileIsOK) {
				throw new Exception("Uploaded ZIP file ["
						+ file.getOriginalFilename()
						+ "] has no root HTML file.");
			}
			response = new StatusResponse(StatusType.SUCCESS);
			return response;
		} catch (ProjectNotFoundException projectNotFound) {
			LOGGER.error("ProjectNotFoundException for :" + projectId,
					projectNotFound);
			throw new Html2TemplateException();
		} catch (CSException e) {
			LOGGER.error("Failed to upload file.", e);
			throw new Html2TemplateException();
		} catch (IOException e) {
			LOGGER.error("Failed to upload file.", e);
			throw new Html2TemplateException();
		} catch (AntiVirusScannerException e) {
			// Scanner failures are rethrown unchanged so callers see the scanner's own exception.
			LOGGER.error("Failed to upload file. " + e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			// Everything else, including the Exceptions thrown above for a null stream or a ZIP
			// without root HTML, is wrapped with its cause.
			LOGGER.error("Failed to upload file.", e);
			throw new Html2TemplateException(e);
		}
	}

	/**
	 * @see Html2TemplateService#getHtmlFileList(AssetRequest, String)
	 */
	@Override
	public PaginationResponse<AssetBase> getHtmlFileList(
			AssetRequest htmlFileListRequest, String siteId)
			throws Html2TemplateException {
		List<AssetBase> files = new ArrayList<>();
		CSClient client = htmlFileListRequest.getCsClient();
		String projectId = htmlFileListRequest.getProjectId();
		PaginationResponse<AssetBase> response = new PaginationResponse<>();
		response.setRequest(htmlFileListRequest);
		try {
			CSVPath uploadVPath = getWorkAreaVPath(client, projectId).concat(
					"importHTML").concat(siteId);
			// A null result means nothing has been uploaded for this site yet; the response then
			// holds no items, a current count of 0 and no total count.
			CSDir uploadDir = (CSDir) client.getFile(uploadVPath);
			CSQueryBuilder queryBuilder = new CSQueryBuilder();
			// The query comes from the request, and the request's offset and limit select the page
			// passed to getFiles below.
			CSQuery query = queryBuilder
					.buildImport2TemplateHtmlFileListQuery(htmlFileListRequest);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("The uploadVPath is:" + uploadVPath);
				LOGGER.debug("The uploadDir is:"
						+ (uploadDir != null ? uploadDir.getVPath() : null));
			}
			if (uploadDir != null) {
				CSIterator iterator = uploadDir.getFiles(query.toString(),
						htmlFileListRequest.getOffset(),
						htmlFileListRequest.getLimit(), false);
				if (iterator != null) {
					// Total count is the full number of matches reported by the iterator, while
					// current count below is only the number of items on this page.
					response.setTotalCount(iterator.getTotalSize());
					while (iterator.hasNext()) {
						CSFile file = (CSFile) iterator.next();
						AssetBase asset = new AssetBase();
						// The id is the encoded area-relative path; getHtml decodes it and joins
						// it to the work-area vpath, so both sides must use VPathEncodeUtil.
						asset.setId(VPathEncodeUtil.encode(file.getVPath()
								.getAreaRelativePath().toString()));
						asset.setName(file.getName());
						asset.setVPath(file.getVPath().toString());
						files.add(asset);
					}
				}
			}
			response.setCurrentCount(files.size());
			response.setItems(files);
			return response;
		} catch (ProjectNotFoundException projectNotFound) {
			LOGGER.error("ProjectNotFoundException for :" + projectId,
					projectNotFound);
			throw new Html2TemplateException();
		} catch (CSException e) {
			LOGGER.error("Failed to upload file.", e);
			throw new Html2TemplateException();
		} catch (Exception e) {
			LOGGER.error("Error getting html file list.", e);
			throw new Html2TemplateException();
		}
	}

	/**
	 * @see Html2TemplateService#getHtml(HttpServletRequest, CSClient, String, String, String)
	 */
	@Override
	public String getHtml(HttpServletRequest request, CSClient client,
			String projectId, String siteId, String fileId) throws Html2TemplateException {
		try {
			CSVPath workAreaVPath = getWorkAreaVPath(client, projectId);
			// The decoded id is a path relative to the work area, the same form getHtmlFileList
			// encodes.
			String relativeFilePath = VPathEncodeUtil.decode(fileId);
			// Any ".." segment is rejected before the path is joined to the work-area vpath.
			if (hasParentSegment(relativeFilePath)) {
				LOGGER.error("Invalid html file path for file id: " + fileId);
				throw new Html2TemplateException();
			}
			CSVPath htmlFileVPath = workAreaVPath.concat(relativeFilePath);
			// The cast assumes the id names a plain file; anything else fails with a
			// ClassCastException that the last handler turns into Html2TemplateException.
			CSSimpleFile csFile = (CSSimpleFile) client.getFile(htmlFileVPath);
			// The page is read as UTF-8 whatever charset it declares.
			String html = IOUtils.toString(csFile.getInputStream(true),
					"UTF-8");
			// The path without the server part is passed so the injected base href is built from
			// the url prefix and this path alone.
			String modified = modifyHtml(request, htmlFileVPath
					.getPathNoServer().toString(), html);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Read html:\n" + modified);
				LOGGER.debug("End.");
			}
			return modified;
		} catch (ProjectNotFoundException projectNotFound) {
			LOGGER.error("ProjectNotFoundException for :" + projectId,
					projectNotFound);
			throw new Html2TemplateException();
		} catch (CSException e) {
			LOGGER.error("Failed to upload file.", e);
			throw new Html2TemplateException();
		} catch (Exception e) {
			LOGGER.error("Error getting html file list.", e);
			throw new Html2TemplateException();
		}
	}

	/**
	 * Tells whether the given relative path contains a parent directory
	 * segment.
	 * 
	 * @param path
	 *            Relative path
	 * @return true if any segment of the path is ".."
	 */
	private static boolean hasParentSegment(String path) {
		// Null has no segments and so yields false.
		if (path == null) {
			return false;
		}
		// Splits on both slash and backslash and trims each segment, so "a/../b", "a\\..\\b" and
		// "a/ .. /b" all return true, while "a..b" does not.
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Modify the html content: removes any existing base href elements and
	 * inserts a base href, pointing to the directory of the HTML file under
	 * the url prefix path, right after the head element.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param htmlFileVPath
	 *            File VPath of the HTML file associated with given fileId
	 * @param html
	 *            HTML content
	 * @return Modified HTML content
	 */
	protected String modifyHtml(HttpServletRequest request,
			String htmlFileVPath, String html) {
		Matcher m = BASE_HREF_PATTERN.matcher(html);
		// Every base href element is removed, not just the first.
		String result = m.replaceAll("");
		m = HEAD_ELEMENT_PATTERN.matcher(result);
		// Cuts the file name and keeps the trailing slash, e.g. "/x/y/index.html" becomes "/x/y/",
		// so the base points at the page's folder.
		htmlFileVPath = htmlFileVPath.replaceFirst("/[^/]+$", "/");
		String iwPreviewBase = getUrlPrefixPath();
		String basePath = iwPreviewBase + htmlFileVPath;
		// Only the first head match receives the base element, and "$1" writes that head tag back
		// in front of it; HTML with no head match keeps none of its old base elements and gets no
		// new one.
		result = m.replaceFirst("$1\n" + "<base href=\"" + basePath + "\"/>"
				+ "\n");
		return result;
	}

	/**
	 * Rewrites background image urls and relative img src urls of the
	 * fragment to url prefix based paths.
	 * 
	 * @param fragment
	 *            HTML fragment
	 * @param siteId
	 *            Site ID
	 * @return Body HTML of the rewritten fragment
	 * @throws Html2TemplateException 
	 */
	private String replaceUrls(String fragment, String siteId) throws Html2TemplateException {
		// Background-image urls are rewritten on the raw string first, before Jsoup reserialises
		// the markup.
		String replaced = replaceStyleBackGroundImage(fragment, siteId);

		// Jsoup wraps the fragment in html, head and body elements; only the body's inner HTML is
		// returned at the end.
		Document doc = Jsoup.parse(replaced);
		Elements imgs = doc.select("img");
		String src = null;
		for (Element e : imgs) {
			src = e.attr("src");
			if (!StringUtils.containsIgnoreCase(src,
					"http:")
					&& !StringUtils.containsIgnoreCase(src,
							"https:")
					&& !StringUtils.containsIgnoreCase(src,
							"www.")) {
				try {
					src = getURLDecodedPath(src);
				} catch (DecoderException e1) {
					LOGGER.error("Exception while URL decoding the img src", e1);
					throw new Html2TemplateException();
				}
				// The test uses the original, undecoded src. With site s1, "img/a.png" becomes
				// "$URL_PREFIX/importHTML/s1/img/a.png", while a src already holding
				// "/importHTML/s1" only gets the token put in front of its decoded value.
				if (!e.attr("src").contains(
						"/importHTML/" + siteId)) {
					e.attr("src", URL_PREFIX_TOKEN + "importHTML/" + siteId
							+ "/" + src);
				} else {
					e.attr("src", URL_PREFIX_TOKEN + src);
				}
			}
		}
		return doc.body().html();
	}

	/**
	 * @see Html2TemplateService#saveTemplate(HttpServletRequest, CSClient, TemplateService, 
	 * 										String, String, String, Html2TemplateWrapper)
	 */
	@Override
	public StatusResponse saveTemplate(HttpServletRequest request,
			CSClient client, TemplateService templateService, String projectId, 
			String siteId, String templateId, Html2TemplateWrapper wrapper) throws Html2TemplateException {

		List<String> cssFiles = wrapper.getCssFiles();
		List<String> jsFiles = wrapper.getJsFiles();
		// Boolean.valueOf gives true only for "true" in any case; an absent parameter or any other
		// value gives false.
		boolean isGlobal = Boolean.valueOf(request
				.getParameter("isGlobal"));
		boolean usingSubmitted = Boolean.valueOf(request
				.getParameter("isUsingSubmitted"));
		try {
			// The template is loaded, its meta tags are cleared and its resources are replaced
			// wholesale: first the wrapper's CSS files, then its JS files, in list order.
			Template template = templateService.getTemplate(client, projectId,
					siteId, templateId, isGlobal, usingSubmitted,
					getLiveSiteContext(client, request));
			PageProperties pageProperties = template.getPageProperties();
			pageProperties.setMetaTags(new ArrayList<>());
			List<LinkedHashMap> resources = new ArrayList<>();
			for (String cssFile : cssFiles) {
				// Type 0 marks CSS and 1 marks JS; a null result means the file could not be
				// found, and that resource is left out.
				LinkedHashMap map = createResource(siteId, projectId, templateId,
						cssFile, 0, client);
				if (map != null) {
					resources.add(map);
				}
			}
			for (String jsFile : jsFiles) {
				LinkedHashMap map = createResource(siteId, projectId, templateId,
						jsFile, 1, client);
				if (map != null) {
					resources.add(map);
				}
			}
			pageProperties.setResources(resources);
			template.setPageProperties(pageProperties);
			templateService.updatePageProperties(client, projectId, siteId,
					templateId, request, template);
		} catch (TeamsiteServiceException e) {
			// Both failure kinds are logged without the exception and rethrown without a cause.
			LOGGER.error("Error while saving HTML2: " + templateId);
			throw new Html2TemplateException();
		} catch (CSException e) {
			LOGGER.error("Error while saving HTML2: " + templateId);
			throw new Html2TemplateException();
		}
		List<Html2TemplateComponent> components = wrapper.getComponents();
		// The loop compares each component only with the previous one's section and column, so it
		// relies on this comparator placing each section's components together and, within a
		// section, each column's components together.
		Collections.sort(components, Html2TemplateComponent.getComparator());
		// The oldSection -1 means that the component is the first component.
		int oldSection = -1;
		int oldColumn = -1;
		// Section index to the add result of that section's first component; the column map holds
		// column index to the move result of each new column's first component and is reset per
		// section.
		Map<Integer, LayoutAddOperation> addOperationSectionResults = new HashMap<>();
		Map<Integer, LayoutMoveOperation> addOperationColumnResults = new HashMap<>();
		String newComponentId = null;
		String storeComponentId = null;
		// Section index to a map from column element id to requested width, filled while adding
		// and applied after all components are in.
		Map<Integer, Map<String, Integer>> sectionColumnsResizeRequests = new HashMap<>();

		for (Html2TemplateComponent comp : components) {
			// Get the vPath of the component and locate that in the
			// STAGING area to retrieve the component ID
			CSFile file = getCSFile(
					client,
					VPathHelper
							.getInstance()
							.getComponentBranch()
							.concat("STAGING")
							.concat(comp.getComponentName())
			);
			LOGGER.debug("Found component:" + file.getVPath());
			// Add the component to the page
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Adding component:" + comp.toString());
			}
			// The component id sent to TemplateService is the encoded area-relative path of that
			// definition.
			storeComponentId = VPathEncodeUtil.encode(file.getVPath()
					.getAreaRelativePath().toString());
			try {
				// If we are adding the first component of a section.
				if (comp.getSection() != oldSection) {
					// A fresh column map per section keeps column indexes of the previous section
					// from being reused.
					addOperationColumnResults = new HashMap<Integer, LayoutMoveOperation>();
					AddComponentRequest addCompReq = new AddComponentRequest(
							storeComponentId, null, comp.getSection(),
							comp.isStretch());
					LayoutAddOperation sectionAddResult = templateService
							.addComponent(client, projectId, siteId,
									templateId, addCompReq, request);
					addOperationSectionResults.put(comp.getSection(),
							sectionAddResult);
					// Data is written only when the component carries a datum; otherwise the
					// component keeps its defaults.
					if (comp.getDatum() != null) {
						UpdateComponentRequest updateComponentRequest = createUpdateComponentRequest(
								comp, siteId);
						templateService.updateComponentDataDatum(client,
								projectId, siteId, templateId,
								sectionAddResult.getComponentId(),
								updateComponentRequest, request);
					}
					oldSection = comp.getSection();
					// oldColumn takes this component's column, so later components of the same
					// column take the last branch.
					oldColumn = comp.getColumn();
					// Width 0 keeps the default width; otherwise the parent of the component's
					// div, its column element, is recorded for resizing.
					if (comp.getWidth() != 0) {
						// This is the first column of the section, hence get
						// its id to resize.
						String colId = getLayoutElementId(
								sectionAddResult.getFragment(),
								sectionAddResult.getComponentId());
						Map<String, Integer> colResize = new HashMap<>();
						colResize.put(colId, comp.getWidth());
						// Save the section id and the column to resize.
						sectionColumnsResizeRequests.put(comp.getSection(),
								colResize);
					}

				}
				// If we are adding the first component of a column in an
				// existing section.
				else if (comp.getColumn() != oldColumn) {
					// A new column in an existing section: the component is first added to the
					// section, then moved into a new column at position comp.getColumn() of the
					// row element, found as the grandparent of the section's first component div.
					AddComponentRequest addCompReq = new AddComponentRequest(
							storeComponentId, null, comp.getSection(),
							comp.isStretch());
					LayoutAddOperation columnAddResult = templateService
							.addComponent(client, projectId, siteId,
									templateId, addCompReq, request);
					// Remembered so that later components of this column can find its column
					// element.
					newComponentId = columnAddResult.getComponentId();
					if (comp.getDatum() != null) {
						UpdateComponentRequest updateComponentRequest = createUpdateComponentRequest(
								comp, siteId);
						templateService.updateComponentDataDatum(client,
								projectId, siteId, templateId, newComponentId,
								updateComponentRequest, request);
					}
					String layoutElementId = getRowLayoutElementId(
							addOperationSectionResults.get(comp.getSection())
									.getFragment(),
							addOperationSectionResults.get(comp.getSection())
									.getComponentId());
					MoveComponentToNewColumnRequest moveCompToNewColReq = new MoveComponentToNewColumnRequest();
					moveCompToNewColReq.setColumnIndex(comp.getColumn());
					moveCompToNewColReq.setLayoutElementId(layoutElementId);
					LayoutMoveOperation moveOperationResult = templateService
							.moveComponentToNewColumn(client, projectId,
									siteId, templateId, newComponentId,
									moveCompToNewColReq, request);
					// The fragment in this move result's add info is what later components of this
					// column search for their column element.
					addOperationColumnResults.put(comp.getColumn(),
							moveOperationResult);
					oldColumn = comp.getColumn();
					if (comp.getWidth() != 0) {
						// The column element is the parent of the new component's div in the
						// post-move fragment; the section's width map is created here if the first
						// column had no width.
						String colId = getLayoutElementId(moveOperationResult
								.getAddInfo().getFragment(),
								columnAddResult.getComponentId());
						// Save the column width.
						Map<String, Integer> colResize = sectionColumnsResizeRequests
								.get(comp.getSection());
						if (colResize == null) {
							colResize = new HashMap<>();
							sectionColumnsResizeRequests.put(comp.getSection(),
									colResize);
						}
						colResize.put(colId, comp.getWidth());
					}
				}
				// If we add the second or more component to an existing column.
				else {
					// Another component for the current column: it is added to the section and
					// then moved to getIndexInColumn inside the column element.
					AddComponentRequest addCompReq = new AddComponentRequest(
							storeComponentId, null, comp.getSection(),
							comp.isStretch());
					LayoutAddOperation columnAddResult = templateService
							.addComponent(client, projectId, siteId,
									templateId, addCompReq, request);
					String newColumnComponentId = columnAddResult
							.getComponentId();
					if (comp.getDatum() != null) {
						UpdateComponentRequest updateComponentRequest = createUpdateComponentRequest(
								comp, siteId);
						templateService.updateComponentDataDatum(client,
								projectId, siteId, templateId,
								newColumnComponentId, updateComponentRequest,
								request);
					}
					String layoutElementId = null;
					// For column above 0 the column element is the parent of newComponentId's div
					// in that column's move fragment, which relies on newComponentId still naming
					// this column's first component; for column 0 it is the parent of the
					// section's first component.
					if (comp.getColumn() > 0) {
						layoutElementId = getLayoutElementId(
								addOperationColumnResults.get(comp.getColumn())
										.getAddInfo().getFragment(),
								newComponentId);
					} else {
						layoutElementId = getLayoutElementId(
								addOperationSectionResults.get(
										comp.getSection()).getFragment(),
								addOperationSectionResults.get(
										comp.getSection()).getComponentId());
					}
					MoveComponentToColumnRequest moveCompToColReq = new MoveComponentToColumnRequest();
					moveCompToColReq.setIndex(comp.getIndexInColumn());
					moveCompToColReq.setLayoutElementId(layoutElementId);
					templateService.moveComponentToColumn(client, projectId,
							siteId, templateId, newColumnComponentId,
							moveCompToColReq, request);
				}

			} catch (TeamsiteServiceException e) {
				// The failure is rethrown without a cause, and components already added stay on
				// the template.
				LOGGER.error(
						"Failed while saving the components to the template", e);
				throw new Html2TemplateException();
			}
		}
		// One resizeColumns call is made per section that had at least one nonzero width.
		for (Map.Entry<Integer, Map<String, Integer>> entry : sectionColumnsResizeRequests
				.entrySet()) {
			int totalWidth = 0;
			LOGGER.debug("Resize section:" + entry.getKey());
			Map<String, Integer> columnWidths = entry.getValue();
			// size counts visited entries; the entry visited last (HashMap order, not column
			// order) absorbs any shortfall. Example: widths 3 and 4 total 7, so the last visited
			// gets 5 more, e.g. 3 and 9. A total of 12 or more is sent unchanged.
			int size = 1;
			for (Map.Entry<String, Integer> colEntry : columnWidths.entrySet()) {
				LOGGER.debug("Resize column id:" + colEntry.getKey()
						+ " to size:" + colEntry.getValue());
				totalWidth += colEntry.getValue();
				if (size == columnWidths.size()
						&& totalWidth < MAX_COLUMNS_IN_GRID) {
					// setValue writes into columnWidths itself, so the padded width is what
					// resizeColumns receives.
					colEntry.setValue(colEntry.getValue()
							+ (MAX_COLUMNS_IN_GRID - totalWidth));
					LOGGER.debug("After Resize column id:" + colEntry.getKey()
							+ " to size:" + colEntry.getValue());
				}
				size++;
			}
			templateService.resizeColumns(client, projectId, siteId,
					templateId, columnWidths, request);
		}
		// Once the layout is built, the template file is fetched and its Html2Template extended
		// attribute removed through EAUtil; getCSFile throws if the template is absent or a
		// directory.
		CSVPath templateVPath = getTemplateVPath(client, projectId, siteId,
				templateId);
		CSSimpleFile file = (CSSimpleFile) getCSFile(client, templateVPath);
		try {
			EAUtil.removeHtml2TemplateEA(file);
		} catch (CSException e) {
			LOGGER.error(
					"CSException while deleting the extended attribute on template:"
							+ templateVPath, e);
			throw new Html2TemplateException();
		}
		return new StatusResponse(StatusType.SUCCESS);
	}

	/**
	 * Create a resource LinkedHashMap from the file input.
	 * 
	 * @param siteId
	 *            Site ID
	 * @param projectId
	 *            Project ID where the template exists
	 * @param templateId
	 *            Template ID for which the resource is created
	 * @param resourceFilePath
	 *            Resource file path
	 * @param type
	 *            Resource type - 0 = CSS, 1 = JS
	 * @return Resource LinkedHashMap, or null if the resource file could not
	 *         be resolved
	 * @throws Html2TemplateException 
	 */
	private LinkedHashMap createResource(String siteId, String projectId,
			String templateId, String resourceFilePath, int type, CSClient client) throws Html2TemplateException {
		// Raw LinkedHashMap keeps the keys in insertion order: type, path, isEnabled,
		// isSiteResource, devices.
		LinkedHashMap resource = new LinkedHashMap<>();
		resource.put("type", type);
		CSVPath path = null;
		CSFile file = null;
		try {
			// With site s1, "css/a.css" is looked up at <work area>/importHTML/s1/css/a.css and
			// stored as "importHTML/s1/css/a.css", while a path already containing
			// "/importHTML/s1" is decoded and used as it stands.
			if (resourceFilePath.contains("/importHTML/" + siteId)) {
				file = getResourceFile(client, getWorkAreaVPath(client, projectId)
						.concat(getURLDecodedPath(resourceFilePath)), getTemplateVPath(client,
								projectId, siteId, templateId).toString());
				path = new CSVPath(getURLDecodedPath(resourceFilePath));
			} else {
				file = getResourceFile(client, getWorkAreaVPath(client, projectId)
						.concat("importHTML").concat(siteId)
						.concat(getURLDecodedPath(resourceFilePath)),
						getTemplateVPath(client, projectId, siteId, templateId)
								.toString());
				path = new CSVPath("importHTML").concat(siteId).concat(
						getURLDecodedPath(resourceFilePath));
			} if (file == null)
				return null;
			// Reached only for a resolved file; unresolved files have already returned null and
			// are skipped by saveTemplate.
			resource.put("path", path.toString());
		} 		
		catch (DecoderException exp) {
			// A url-decoding failure aborts the whole save rather than dropping one resource.
			LOGGER.error("Exception while URL decoding during resource creation.",exp);
			throw new Html2TemplateException();
		}
		// Every imported resource is enabled, page-level rather than site-level, and applies to
		// all devices.
		resource.put("isEnabled", true);
		resource.put("isSiteResource", false);
		resource.put("devices", ALL_DEVICES);
		return resource;
	}

	/**
	 * Get a CSFile to add as a template resource
	 * 
	 * @param client
	 *            CSClient instance
	 * @param vPath
	 *            VPath to the resource file
	 * @param templatePath
	 *            VPath to the template
	 * @return CSFile instance, or null
	 * @throws Html2TemplateException 
	 */
	private CSFile getResourceFile(CSClient client, CSVPath vPath,
			String templatePath) throws Html2TemplateException {
		CSFile file = null;
		try {
			// An unresolved path is only a warning and yields null, unlike getCSFile, which
			// throws; a CSException is fatal either way.
			file = client.getFile(vPath);
			if (file != null) {
				return file;
			} else {
				LOGGER.warn("The resource "
						+ vPath.toString()
						+ " could not be resolved. So it will not be added as the template resource for the template "
						+ templatePath);
				return null;
			}
		} 
		catch (CSException e) {
			LOGGER.error("Exception getting file when creating resource", e);
			throw new Html2TemplateException();
		}
	}

	/**
	 * Get a CSFile instance at the given vpath, which must be neither a hole
	 * nor a directory.
	 * 
	 * @param client
	 *            CSClient instance
	 * @param vPath
	 *            VPath of the file
	 * @return CSFile instance
	 * @throws Html2TemplateException 
	 */
	private CSFile getCSFile(CSClient client, CSVPath vPath) throws Html2TemplateException {
		CSFile file = null;
		try {
			// Each rejected case is logged with its vpath and thrown, so callers need no null
			// check on the result.
			file = client.getFile(vPath);
			if (null == file) {
				LOGGER.error("Did not find the file at vpath:" + vPath);
				throw new Html2TemplateException();
			}
			if (file instanceof CSHole) {
				LOGGER.error("VPath:" + vPath + " is a CSHole.");
				throw new Html2TemplateException();
			}
			if (file instanceof CSDir) {
				LOGGER.error("VPath:" + vPath + " is a CSDir.");
				throw new Html2TemplateException();
			}
			return file;
		} catch (CSException e) {
			LOGGER.error("CSException getting file at VPath:" + vPath, e);
			throw new Html2TemplateException();
		}
	}

	/**
	 * Returns the id of the parent element of the component's div.
	 * 
	 * @param fragment
	 *            HTML fragment containing the component
	 * @param componentId
	 *            Component ID
	 * @return Id of the layout element holding the component
	 */
	private String getLayoutElementId(String fragment, String componentId) {
		Document doc = Jsoup.parse(fragment);
		// Component divs carry the id "iw_comp" followed by the component id, e.g. "c7" gives
		// "iw_compc7"; the fragment must contain that element.
		Element componentDiv = doc.getElementById("iw_comp"
				+ componentId);
		Element parentDiv = componentDiv.parent();
		// Jsoup returns an empty string when the parent has no id.
		return parentDiv.id();
	}

	/**
	 * Returns the id of the grandparent element of the component's div.
	 * 
	 * @param fragment
	 *            HTML fragment containing the component
	 * @param componentId
	 *            Component ID
	 * @return Id of the row layout element holding the component
	 */
	private String getRowLayoutElementId(String fragment, String componentId) {
		Document doc = Jsoup.parse(fragment);
		Element componentDiv = doc.getElementById("iw_comp"
				+ componentId);
		// Grandparent of the component div: the row element that holds the component's column.
		Element parentDiv = componentDiv.parent().parent();
		return parentDiv.id();
	}

	/**
	 * Builds the request that sets the component's datum into its content,
	 * HTML or image source property.
	 * 
	 * @param comp
	 *            Component to update
	 * @param siteId
	 *            Site ID
	 * @return Update component request
	 * @throws Html2TemplateException 
	 */
	private UpdateComponentRequest createUpdateComponentRequest(
			Html2TemplateComponent comp, String siteId) throws Html2TemplateException {
		String componentName = comp.getComponentName();
		String urlPrefixPath = getUrlPrefixPath();
		// The datum must be non-null; every caller in saveTemplate checks this first.
		String datum = comp.getDatum();
		int urlPrefixPathLength = urlPrefixPath.length();
		// Computed for every component but used only in the image branch.
		int urlPrefixPathIndex = datum.indexOf(urlPrefixPath);
		StringBuilder finalDatum = new StringBuilder();
		if (componentName.contains(BASIC_IMAGE_COMPONENT)) {
			// The part after the url prefix path is kept, e.g. prefix "/p" and datum
			// "/p/a/b/x.png" leave "/a/b/x.png"; it is url-decoded, reduced to its area-relative
			// path by CSVPath and stored after "$URL_PREFIX/".
			if (urlPrefixPathIndex != -1) {// if the url contains the url prefix path
				datum = datum.substring(urlPrefixPathLength
						+ urlPrefixPathIndex);
				try {
					datum = getURLDecodedPath(datum);
				} catch (DecoderException e) {
					LOGGER.error("Exception while URL decoding during update component request.", e);
					throw new Html2TemplateException();
				}
				CSVPath path = new CSVPath(datum);
				String areaRelativePath = path.getAreaRelativePath().toString();
				finalDatum = new StringBuilder("$URL_PREFIX/");
				finalDatum.append(areaRelativePath);
			} else {
				// An image url without the url prefix path is stored unchanged.
				finalDatum.append(datum);
			}
		} else {
			// Content and HTML components get their img src and background-image urls rewritten by
			// replaceUrls.
			String replaced = replaceUrls(comp.getDatum(), siteId);
			finalDatum.append(replaced);
		}

		HashMap<String, Object> updateComponentRequestMap = new HashMap<String, Object>();
		// The three tests are independent: a name matching several sets several keys and
		// PROPERTY_ID keeps the last match (content, then embed HTML, then image); a name matching
		// none gives an empty map. The stored value is the StringBuilder itself.
		if (componentName.contains(BASIC_CONTENT_COMPONENT)) {
			updateComponentRequestMap.put(PROPERTY_ID_CONTENT, finalDatum);
			updateComponentRequestMap.put(PROPERTY_ID, PROPERTY_ID_CONTENT);
		}
		if (componentName.contains(BASIC_EMBED_HTML_COMPONENT)) {
			updateComponentRequestMap.put(PROPERTY_ID_HTML, finalDatum);
			updateComponentRequestMap.put(PROPERTY_ID, PROPERTY_ID_HTML);
		}
		if (componentName.contains(BASIC_IMAGE_COMPONENT)) {
			updateComponentRequestMap.put(PROPERTY_ID_IMGSRC, finalDatum);
			updateComponentRequestMap.put(PROPERTY_ID, PROPERTY_ID_IMGSRC);
		}

		UpdateComponentRequest updateComponentRequest = new UpdateComponentRequest(
				updateComponentRequestMap);
		return updateComponentRequest;
	}

	/**
	 * @throws Html2TemplateException 
	 * @see Html2TemplateService#getBaseComponent(String, HttpServletRequest, CSClient)
	 */
	@Override
	public String getBaseComponent(String componentVPath, HttpServletRequest request, CSClient client) throws Html2TemplateException {
		try {
			LiveSiteContext lsContext = getLiveSiteContext(client, request);
			// The base component is read through the request's context from the given full vpath.
			BaseComponent bc = lsContext.getBusinessComponent().getBaseComponent(componentVPath);
			// Store the component vpath relative to its area.
			bc.setVPath(new CSVPath(componentVPath).getAreaRelativePath().toString());
			
			PageComponent pageComponent = new PageComponent(bc);
			// The PageComponent's XML element is converted to JSON; that same string is logged
			// pretty-printed and returned.
			XmlDataModel model = new XmlDataModel(pageComponent.toElement());
			LOGGER.debug("getBaseComponent returns: " + JsonUtils.prettyPrint(model.toJson()));
			return model.toJson();
		} catch (CSException e) {
			// Every failure kind is logged and replaced by an Html2TemplateException without a
			// cause.
			LOGGER.error("Failed to get base component.", e);
			throw new Html2TemplateException();
		} catch (BusinessException e) {
			LOGGER.error("Failed to get base component.", e);
			throw new Html2TemplateException();
		} catch (Exception e) {
			LOGGER.error("Failed to get base component.", e);
			throw new Html2TemplateException();
		}
	}

	/**
	 * @see Html2TemplateService#saveDraft(CSClient, String, String, String, String)
	 */
	@Override
	public StatusResponse saveDraft(CSClient client,
			String projectId, String siteId, String templateId, String draft) throws Html2TemplateException {
		CSVPath templateVPath = null;
		try {
			
			templateVPath = getTemplateVPath(client, projectId, siteId,
					templateId);
			// getCSFile throws when the template file is absent or a directory; the cast assumes a
			// simple file.
			CSSimpleFile template = (CSSimpleFile) getCSFile(client,
					templateVPath);
			LOGGER.debug("Saving draft for template: " + templateVPath);
			// The draft string is stored verbatim as the value of the attribute EAUtil returns and
			// written back as the only attribute passed to setExtendedAttributes.
			CSExtendedAttribute attr = EAUtil
					.getHtml2TemplateExtendedAttribute(template);
			attr.setValue(draft);
			CSExtendedAttribute[] attrs = { attr };
			template.setExtendedAttributes(attrs);
		} catch (ProjectNotFoundException projectNotFound) {
			LOGGER.error("ProjectNotFoundException for :" + projectId,
					projectNotFound);
			throw new Html2TemplateException();
		} catch (CSException e) {
			LOGGER.error("saveDraft failed for file:" + templateVPath, e);
			throw new Html2TemplateException();
		} catch (Exception e) {
			LOGGER.error("saveDraft failed for file:" + templateVPath, e);
			throw new Html2TemplateException();
		}
		// Success is returned only after the attribute write has completed without an exception.
		return new StatusResponse(StatusType.SUCCESS);
	}

	/**
	 * Returns the stored draft, or "[]" when the attribute is absent or its value is null or
	 * empty, so callers never receive null.
	 */
	@Override
	public String retrieveDraft(CSClient client,
			String projectId, String siteId, String templateId)
			throws Html2TemplateException {
		String draft = "[]";
		CSVPath templateVPath = null;
		try {
			templateVPath = getTemplateVPath(client, projectId, siteId,
					templateId);
			CSSimpleFile template = (CSSimpleFile) getCSFile(client,
					templateVPath);
			LOGGER.debug("Getting draft for template: " + templateVPath);
			CSExtendedAttribute attr = EAUtil
					.getHtml2TemplateExtendedAttribute(template);
			if (null != attr) {
				if (null != attr.getValue())
					draft = attr.getValue().isEmpty() ? "[]" : attr.getValue();
			}
		} catch (ProjectNotFoundException projectNotFound) {
			LOGGER.error("ProjectNotFoundException for :" + projectId,
					projectNotFound);
			throw new Html2TemplateException();
		} catch (CSException e) {
			LOGGER.error("retrieveDraft failed for file:" + templateVPath, e);
			throw new Html2TemplateException();
		} catch (Exception e) {
			LOGGER.error("retrieveDraft failed for file:" + templateVPath, e);
			throw new Html2TemplateException();
		}
		return draft;
	}

	/**
	 * Rewrites the urls of background image styles in the fragment to url
	 * prefix based paths.
	 * 
	 * @param fragment
	 *            HTML fragment
	 * @param siteId
	 *            Site ID
	 * @return Modified fragment
	 */
	private String replaceStyleBackGroundImage(String fragment, String siteId) {
		String modifiedFragment = fragment;
		String urlPrefixPath = getUrlPrefixPath();
		int urlPrefixPathLength = urlPrefixPath.length();
		// Matching runs over the original fragment while replacements are applied to a separate
		// copy.
		Matcher m = STYLE_BACKGROUND_IMAGE_PATTERN.matcher(fragment);
		Set<String> foundUrls = new HashSet<>();
		while (m.find()) {
			String foundUrl = null;
			if (m.groupCount() >= 2) {
				foundUrl = m.group(2);
			}
			if (foundUrl == null)
				continue;
			// A url already handled is skipped, since the replace below has already changed every
			// occurrence of that text.
			if (!foundUrls.add(foundUrl)) {
				continue;
			}
			LOGGER.debug("Found background-image url:" + foundUrl);
			// XML entities are decoded first, so a url wrapped in &quot; is seen with real quotes
			// when the prefix is searched for.
			String escapedFoundUrl = StringEscapeUtils.unescapeXml(foundUrl);
			int urlPrefixPathIndex = escapedFoundUrl.indexOf(urlPrefixPath);
			StringBuilder url = new StringBuilder("$URL_PREFIX/");
			// if the escapedFoundUrl contains the url prefix path
			if (urlPrefixPathIndex != -1) {

				// Example with prefix "/p": "&quot;/p/x/img.png&quot;" unescapes to
				// "\"/p/x/img.png\"", becomes "/x/img.png\"" after the prefix, and loses the
				// quote; CSVPath's area-relative path is then appended.
				escapedFoundUrl = escapedFoundUrl
						.substring(urlPrefixPathLength + urlPrefixPathIndex);
				if (escapedFoundUrl.endsWith("\"")) {
					escapedFoundUrl = escapedFoundUrl.replace("\"", "");
				}
				// find the CSVPath that this URL represents
				LOGGER.debug("Background-image url contains iw/cci path:"
						+ escapedFoundUrl);
				CSVPath path = new CSVPath(escapedFoundUrl);
				String areaRelativePath = path.getAreaRelativePath().toString();
				url.append(areaRelativePath);
			} else {
				// if the url is relative
				LOGGER.debug("Background-image url is relative path:"
						+ escapedFoundUrl);
				// With site s1, "'img/bg.png'" becomes "$URL_PREFIX/importHTML/s1/img/bg.png";
				// quotes are stripped only when both ends carry the same quote kind.
				url.append("importHTML");
				url.append("/" + siteId + "/");
				if ((escapedFoundUrl.startsWith("\"") && escapedFoundUrl
						.endsWith("\""))
						|| (escapedFoundUrl.startsWith("'") && escapedFoundUrl
								.endsWith("'"))) {
					url.append(escapedFoundUrl.replace("\"", "").replace("'", ""));
				} else {
					url.append(escapedFoundUrl);
				}
				LOGGER.debug("Url:" + foundUrl + " to be replaced by:"
						+ url.toString());
			}
			// Every occurrence of the raw matched text is replaced, wrapped in single quotes, so
			// url('img/bg.png') becomes url('$URL_PREFIX/importHTML/s1/img/bg.png').
			modifiedFragment = modifiedFragment
					.replace(foundUrl, "'" + url + "'");
		}
		return modifiedFragment;
	}
}
