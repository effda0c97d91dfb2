/*
 * Builds thumbnail images for content-store files and serves them back. One path collects, for
 * templates, pages, hybrid apps or components, a target thumbnail path and a preview URL; it
 * writes them to a JSON input file and launches an external PhantomJS script either through the
 * utility daemon or as a local process. The captured screenshot is later handed to
 * createThumbnailFromScreenshot, which resizes it into the content store and links it to its
 * source file. A second path resizes stored images on demand into a local cache directory keyed by
 * size. Every bean lookup goes through the static application context, which Spring must set
 * through setApplicationContext before any call.
 */
package com.hp.wcm.wcmservice.service.thumbnail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hp.wcm.wcmservice.config.ThumbnailConfig;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.SimpleImageInfo;
import com.hp.wcm.wcmservice.model.SiteProperties;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.ThumbnailPaths;
import com.hp.wcm.wcmservice.model.ThumbnailRequest;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.AppService;
import com.hp.wcm.wcmservice.service.cssdk.PageService;
import com.hp.wcm.wcmservice.service.cssdk.SeedDalFactory;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.TemplateService;
import com.hp.wcm.wcmservice.service.cssdk.ThumbnailServiceException;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.iw.servlet.preview.PreviewModes;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.spring.iw.TeamSiteResourceFactoryBean;
import com.melvaza.serverutils100.utild.UtildClient;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.wcm.install.util.InstallException;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class ThumbnailServiceImpl extends ThumbnailService implements ApplicationContextAware {

    /**
     * Shared by the instance methods and the nested output-draining thread, which logs the child
     * process output at debug level.
     */
    private static final Log LOGGER = LogFactory.getLog(ThumbnailServiceImpl.class);
    /**
     * Names of the variables that pass the session string, user and domain to the utility-daemon
     * command; IWAUTH and iw_user are also reused as keys in the JSON input file.
     */
    private static final String ENV_IWAUTH = "IWAUTH";
    private static final String ENV_IW_DOMAIN = "iw_domain";
    private static final String ENV_IW_USER = "iw_user";
    /**
     * Key in the JSON input file that tells the script where to write its screenshot.
     */
    private static final String TEMP_PATH = "temp_path";
    /**
     * Paths relative to the ApplicationLibraries folder beside the install home; the Windows
     * binary path uses a backslash and the Unix one a forward slash.
     */
    private static final String PHANTOMJS_SCRIPT = "phantomjs/thumbnail.js";
    private static final String UNIX_PHANTOMJS_BINARY = "phantomjs/phantomjs";
    private static final String PHANTOMJS_EXE = "phantomjs\\phantomjs.exe";
    /**
     * Command name passed to UtildClient.executeAsyncCommand for OS users.
     */
    private static final String PHANTOMJS_COMMAND_NAME = "iwphantomjs";
    
    private static final String PROJECITD_FIELD = "projectid";
    /**
     * Key under which the serialized list of ThumbnailPaths is stored in the JSON input file.
     */
    private static final String ITEMS_FIELD = "items";
    /**
     * Only sizes the environment map; three entries are actually put into it.
     */
    private static final int ENV_VAR_NUM = 4;

    /**
     * Bounds for screenshot thumbnails: Thumbnailator fits the image inside 270 by 200 while
     * keeping its aspect ratio, so a 1080x720 screenshot becomes 270x180.
     */
    private static final int THUMBNAIL_WIDTH = 270;
    private static final int THUMBNAIL_HEIGHT = 200;
    private static final String DEFAULT_THUMBNAIL_TYPE = "png";
    /**
     * Static so that the instance methods and createInputFile can look up beans after Spring
     * injects the context once through setApplicationContext.
     */
    private static ApplicationContext applicationContext;

    /**
     * Supplies the local thumbnail cache directory and the image extensions that keep their format
     * when resized.
     */
    @Autowired
    private ThumbnailConfig thumbnailConfig;

    /**
     * Writes the resized screenshot into the content store at path and returns that same path; the
     * temporary screenshot is deleted once it has been resized, and the thumbnail is then
     * associated with parentFileVPath.
     */
    @Override
    /**
     * This method returns path of the thumbnail that was generated from the passed in screenshot.
     * @param csClient
     * @param path The path on which the thumbnail will be saved
     * @param tempPath The temporary path of the screenshot
     * @return the path at which the thumbnail was generated
     */
    public String createThumbnailFromScreenshot(final CSClient csClient, String path, String tempPath, Boolean isHybridApp, String parentFileVPath) throws ThumbnailServiceException {
        // Declared outside the try so the IOException handler can delete a half-written thumbnail
        // and the finally block can close every stream.
        CSFile thumbnailFile = null;
        OutputStream out = null;
        OutputStream previewOutputStream = null;
        FileInputStream previewInputStream = null;

        try {
            final CSVPath vpath = new CSVPath(path);
            // Creates the thumbnail file, and any missing parent folders, when nothing usable
            // exists yet at the path.
            thumbnailFile = getThumbnailFile(csClient, vpath);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Resizing thumbnail image from source: " + tempPath + " to thumbnail location: " + path);
            }
            final File originalImage = new File(tempPath);

            // A stream is opened only for a valid node of kind 1; a read-only file stops the whole
            // call before any image work starts.
            if (thumbnailFile != null && thumbnailFile.isValid() && thumbnailFile.getKind() == 1) {
                if (!thumbnailFile.isWritable()) {
                    throw new ThumbnailServiceException("Cannot write at:" + thumbnailFile.getVPath().toString());
                }
                out = ((CSSimpleFile) thumbnailFile).getOutputStream(false);
            }
        	
        	/** Save a copy of the screenshot in the hybrid app preview folder.
         	 * The screenshot with the name of 'default' will be added to this
         	 * folder with default.png name and will be used by Hybrid App creator.
         	 * The personal preview is just a full screenshot of the hybrid app used for creating component groups.*/;
        	// For a hybrid app whose target ends in default.png, the full unresized screenshot is
        	// also copied to a sibling file, e.g. /apps/a/default.png gives /apps/a/preview.jpg.
        	// This must run before the temporary screenshot is deleted.
        	if(isHybridApp && path.endsWith("default.png")) {
        		final String previewPath = path.substring(0, path.length() - "default.png".length()).concat("preview.jpg");
        		final CSVPath previewVpath = new CSVPath(previewPath);
                final CSSimpleFile previewFile = (CSSimpleFile)getThumbnailFile(csClient, previewVpath);
        		
        		previewInputStream = new FileInputStream(originalImage);
        		previewOutputStream = previewFile.getOutputStream(false);

    			IOUtils.copy(previewInputStream, previewOutputStream);
    			
    			// Tags the copied preview with the same content-type attribute that
    			// getThumbnailFile puts on new thumbnails.
    			EAUtil.addEaToFile(previewFile, "TeamSite/ContentType", "thumbnail");
        	}
            
        	// Fits the screenshot within 270x200 and always writes PNG, whatever the source
        	// format.
        	Thumbnails.of(originalImage).size(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT).outputFormat(DEFAULT_THUMBNAIL_TYPE)
                    .toOutputStream(out);
            
			// delete the temporary images created for creating thumbnail
			originalImage.delete();
            // The association runs after the image is written, so the child file already exists
            // when createAssociation looks it up. A failure here is logged and rethrown as a
            // thumbnail error.
            try {
                createAssociation(csClient, parentFileVPath, path);
            } catch (CSException e) {
                LOGGER.error("CS Exception", e);
                throw new ThumbnailServiceException("CSException during creation of thumbnail image", e);
            }
            return path;
        } catch (CSException e) {
            throw new ThumbnailServiceException("CSException during creation of thumbnail image", e);
        } catch (IOException e) {
            // An IO failure removes the possibly partial thumbnail so no broken image stays
            // behind; if that delete itself fails, the error raised carries the original IO
            // exception.
            LOGGER.error("Exception occured during thumbnail creation");
            if (thumbnailFile != null) {
                try {
                    LOGGER.error("Deleting the thumbnail file : "+thumbnailFile.getVPath());
                    thumbnailFile.delete();
                } catch (CSException deleteException) {
                    throw new ThumbnailServiceException("CSException during deletion of thumbnail image: " + thumbnailFile.getVPath(), e);
                }
            }
            throw new ThumbnailServiceException("IO Exception during creation of thumbnail image", e);
        } finally {
            // All three streams are closed here whether or not writing succeeded; a close failure
            // replaces any result with a thumbnail exception.
            try {
                if (out != null) {
                    out.close();
                }
        		
        		if (previewInputStream != null) {
        			previewInputStream.close();
        		}
        		
        		if (previewOutputStream != null) {
        			previewOutputStream.close();
        		}
            } catch (IOException e) {
                throw new ThumbnailServiceException("IO Exception during creation of thumbnail image", e);
            }
        }
    }

    /**
     * This method returns the thumbnail file at the provided path
     * @param csClient
     * @param vpath The path of the thumbnail
     * @return Thumbnail file at the provided path
     * @throws CSException
     * @see {@link createThumbnailFromScreenshot}
     */
    private CSFile getThumbnailFile(final CSClient csClient, final CSVPath vpath) throws CSException {
        // Returns the existing node unless it is missing or of kind 3, in which case a new simple
        // file is created in the parent folder. The parent folder is created recursively when it
        // does not exist.
        CSFile file = csClient.getFile(vpath);
        if (file == null || file.getKind() == 3) {
            CSDir parentDir = (CSDir) csClient.getFile(vpath.getParentPath());
            if (parentDir == null) {
                parentDir = createDirRecursive(csClient, vpath.getParentPath());
            }
            file = ((CSDir) parentDir).createChildSimpleFile(vpath.getName());
            // Each newly created thumbnail gets the TeamSite/ContentType attribute set to
            // thumbnail; existing files are returned untouched.
            EAUtil.addEaToFile((CSSimpleFile) file, "TeamSite/ContentType", "thumbnail");
        }
        return file;
    }

    /**
     * 
     * This method generates the thumbnail
     * @param csClient
     * @param vpaths
     * @throws TeamsiteServiceException
     */
    private List<ThumbnailPaths> generateThumbnail(CSClient csClient, List<ThumbnailPaths> vpaths) throws TeamsiteServiceException {
        // Launches the screenshot script without waiting for it and returns the input list
        // unchanged; the images appear later, once the script reports back. Non-OS users run the
        // binary locally, while OS users go through the utility daemon under their own account.
        try {
            CSUser currentUser = csClient.getCurrentUser();
            if(currentUser.isNonOSUser()){
                return generateThumbnailForNonOSUser(csClient, vpaths);
            } else {
                // For OS users the daemon command gets two arguments: the script path under
                // ApplicationLibraries, next to the install home's parent, and the path of the
                // JSON input file.
                TeamSiteResourceFactoryBean bean = (TeamSiteResourceFactoryBean) applicationContext
                             .getBean("util.TeamSiteResourceFactory");
            
             ArrayList<Object> args = new ArrayList<Object>(2);
             String phantomjsScript = PHANTOMJS_SCRIPT.replace("[/\\\\]", File.separator);
             
             /**
              * Forward slashes escapes get removed automatically from path
              * String.replaceAll too tries to parse forward slashes to its own notation
              */
             args.add(new File(bean.getIWHome()).getParent().
                     concat(File.separator).
                     concat("ApplicationLibraries").
                     concat(File.separator).concat(phantomjsScript));
             args.add(createInputFile(csClient, vpaths));

             HashMap<String, String> envMap = new HashMap<String, String>(ENV_VAR_NUM);
             envMap.put(ENV_IWAUTH, csClient.getContext().getSessionString());
             String userName = currentUser.getNormalizedName();
             int index = userName.indexOf("\\");
             String domainName = "";
             if (index > 0) {
                 domainName = userName.substring(0, index);
                 userName = userName.substring(index + 1);
             }
             envMap.put(ENV_IW_USER, userName);
             envMap.put(ENV_IW_DOMAIN, domainName);
             // The command runs asynchronously, so errors from the script itself are not seen
             // here; only daemon failures surface as UtildClientException.
             UtildClient.executeAsyncCommand(csClient.getCurrentUser().getName(), PHANTOMJS_COMMAND_NAME,
                     (String[])args.toArray(new String[(args.size())]), envMap);
            }
        } catch (UtildClientException e) {
            // Daemon and content-store failures both become TeamsiteServiceException, so callers
            // handle one exception type.
            throw new TeamsiteServiceException("Error with utild", e);
        } catch (CSException e) {
            throw new TeamsiteServiceException("CS Exception", e);
        }
        return vpaths;
    }
    
	/**
	 * Runs the PhantomJS binary directly with the script path and the JSON input file as
	 * arguments, choosing the .exe under Windows and the plain binary elsewhere. It does not wait
	 * for the process to finish.
	 */
	private List<ThumbnailPaths> generateThumbnailForNonOSUser(CSClient csClient, List<ThumbnailPaths> vpaths) {

		try {
			TeamSiteResourceFactoryBean bean = (TeamSiteResourceFactoryBean) applicationContext
					.getBean("util.TeamSiteResourceFactory");
			/**
			 * Forward slashes escapes get removed automatically from path
			 * String.replaceAll too tries to parse forward slashes to its own
			 * notation
			 */

			String phantomjsScript = PHANTOMJS_SCRIPT.replace("[/\\\\]", File.separator);
			// Both the binary and the script live under ApplicationLibraries, one level above the
			// install home.
			String appLibrariesDir = new File(bean.getIWHome()).getParent().concat(File.separator)
					.concat("ApplicationLibraries").concat(File.separator);

			String thumbnailScriptPath = appLibrariesDir.concat(phantomjsScript);
			String phantomjsBinary;

			if(SystemUtils.IS_OS_WINDOWS) {
				phantomjsBinary = appLibrariesDir.concat(PHANTOMJS_EXE);
			} else {
				phantomjsBinary = appLibrariesDir.concat(UNIX_PHANTOMJS_BINARY);
			}

			ProcessBuilder pb = new ProcessBuilder(phantomjsBinary, thumbnailScriptPath,
					createInputFile(csClient, vpaths));
			Process process;

			// Stderr is merged into stdout so that one reader thread drains both streams; without
			// draining, the child process can stall once its output pipe fills.
			pb.redirectErrorStream(true);
			process = pb.start();
			// The reader runs on its own thread, so this method returns at once while the process
			// keeps running.
			IOThreadHandler outputHandler = new IOThreadHandler(process.getInputStream());
			outputHandler.start();

		} catch (IOException e) {
			throw new TeamsiteServiceException("IO Exception", e);
		}
		return vpaths;
	}
	
	/**
	 * Consumes a child process's output line by line until the stream ends, logging each line at
	 * debug level.
	 */
	private static class IOThreadHandler extends Thread {
		private InputStream inputStream;

		IOThreadHandler(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		@Override
		public void run() {
			Scanner br = null;
			try {
				br = new Scanner(new InputStreamReader(inputStream));
				String line = null;
				// Ends when the process closes its output, normally when it exits.
				while (br.hasNextLine()) {
					line = br.nextLine();
					LOGGER.debug(line + System.getProperty("line.separator"));
				}
			} finally {
				br.close();
			}
		}
	}

    /**
     * Collects targets in a fixed order (templates, then pages, then hybrid apps) and passes them
     * as one batch to a single script run. Up-to-date templates and pages are left out, while
     * hybrid apps are always included when the site qualifies.
     */
    @Override
    public List<ThumbnailPaths> generateThumbnail(CSClient csClient, String projectId, String siteId, ThumbnailRequest thumbnailRequest, HttpServletRequest request) throws TeamsiteServiceException {
        List<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();
        thumbnailPaths.addAll(getTemplatesThumbnailPaths(csClient, projectId, siteId, thumbnailRequest.getTemplates(), request));
        thumbnailPaths.addAll(getPagesThumbnailPaths(csClient, projectId, siteId, thumbnailRequest.getPages(), request));
        thumbnailPaths.addAll(getHybridAppsThumbnailPaths(csClient, projectId, siteId, thumbnailRequest.getHybridApps(), request));

        return generateThumbnail(csClient, thumbnailPaths);
    }

    /**
     * Generates the thumbnails at the component paths that were passed in
     *
     * @param csClient
     * @param thumbnailRequest
     * @param request
     * @throws com.hp.wcm.wcmservice.exception.TeamsiteServiceException
     */
    @Override
    public List<ThumbnailPaths> generateThumbnail(CSClient csClient, ThumbnailRequest thumbnailRequest, HttpServletRequest request) throws TeamsiteServiceException {
        List<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();
        thumbnailPaths.addAll(getComponentsThumbnailPaths(csClient, thumbnailRequest.getComponents(), request));
        return generateThumbnail(csClient, thumbnailPaths);
    }

    /**
     * Generates the thumbnails for all the pages and templates under the provided subsite
     * @param csClient
     * @param projectId
     * @param siteId
     * @param request
     * @throws com.hp.wcm.wcmservice.exception.TeamsiteServiceException
     */
    @Override
    public List<ThumbnailPaths> generateThumbnail(CSClient csClient, String projectId, String siteId, HttpServletRequest request) throws TeamsiteServiceException {
        List<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();
        thumbnailPaths.addAll(getTemplatesThumbnailPaths(csClient, projectId, siteId, request));
        thumbnailPaths.addAll(getPagesThumbnailPaths(csClient, projectId, siteId, request));
        return generateThumbnail(csClient, thumbnailPaths);
    }

    /**
     * Returns an empty list unless the site file has the PlaceHolderSite attribute set exactly to
     * true; any other value, or no attribute, skips all apps.
     */
    private List<ThumbnailPaths> getHybridAppsThumbnailPaths(CSClient csClient, String projectId, String siteId, List<String> appIds, HttpServletRequest request) {
        List<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();
        CSFile siteFile = null;
        
        try {
            siteFile = getSiteFile(projectId, siteId, csClient);
            CSExtendedAttribute placeHolderSiteEA = ((CSSimpleFile)siteFile).getExtendedAttribute("TeamSite/LiveSite/Apps/PlaceHolderSite");
            
            if(placeHolderSiteEA != null && StringUtils.isNotEmpty(placeHolderSiteEA.getValue()) && placeHolderSiteEA.getValue().equals("true")) {
                SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);
                AppService appService = (AppService) StoreServiceFactory.getInstance().getService(RequestType.APPS);

                for (String appId : appIds) {
                    HybridApp app = appService.getApp(csClient, projectId, siteId, appId);

                    //Process query parameters
                    StringBuilder paramString = new StringBuilder();
                    // Joins the app parameters as key=value pairs separated by &, e.g. {a=1, b=2}
                    // gives a=1&b=2, in the map's iteration order.
                    Map<String, String> parameters = app.getParameters();
                    if (parameters != null) {
                        for (Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry<String, String> param = it.next();
                            paramString.append(param.getKey() + "=" + param.getValue());

                            if (it.hasNext()) {
                                paramString.append('&');
                            }
                        }
                    }

                    // The site domain becomes the screenshot URL, so each app is captured from the
                    // site's domain with its own query string.
                    SiteProperties siteProperties = siteService.getSiteProperties(csClient, projectId, siteId, request);
                    String thumbnailVPath = getThumbnailPath(app.getVPath());
                    //delete thumbnail for internal preview
                    deleteThumbnail(csClient, thumbnailVPath);
                    //delete thumbnail for personal preview
                    String previewPath = thumbnailVPath.substring(0, thumbnailVPath.length() - "default.png".length()).concat("preview.jpg");
                    deleteThumbnail(csClient, previewPath);

                    // With no parameters the URL is the bare domain; otherwise it becomes
                    // domain?a=1&b=2.
                    String url = paramString.toString().isEmpty() ? siteProperties.getDomain() : siteProperties.getDomain() + "?" + paramString.toString();
                    ThumbnailPaths path = new ThumbnailPaths();
                    path.setPath(thumbnailVPath);
                    path.setUrl(url);
                    // Flags the entry as a hybrid app; unlike template and page entries it carries
                    // no parent file path.
                    path.setIsHybridApp(true);
                    thumbnailPaths.add(path);
                }
            }
        } catch (CSException e) {
            // Any content-store failure while reading the site file or its attribute is reported
            // as a missing site file.
            LOGGER.error("Unable to find site file for the site: " + siteId + " under project: " + projectId);
            throw new ThumbnailServiceException("Unable to loacate site file");
        }

        return thumbnailPaths;
    }

    /**
     * This method returns the collection of page thumbnail object containing the url and paths for thumbnail generation
     * @param csClient
     * @param projectId
     * @param siteId
     * @param pageIds
     * @param request
     * @return
     */
    private List<ThumbnailPaths> getPagesThumbnailPaths(CSClient csClient, String projectId, String siteId, List<String> pageIds, HttpServletRequest request) {
        final StoreServiceFactory storeServiceFactory = StoreServiceFactory.getInstance();
        final ArrayList<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();

        final PageService pageService = (PageService) storeServiceFactory.getService(RequestType.PAGES);
        // Each page is loaded by id and its template URL is taken from its editor configuration;
        // pages whose thumbnail is current come back as null and are left out.
        for (String pageId : pageIds) {
            Page page = pageService.getPage(csClient, projectId, siteId, pageId, request);
            EditorConfiguration pageEditConfig = pageService.getEditorConfiguration(csClient, projectId, siteId, page.getId(), request);
            ThumbnailPaths path = getThumbnailPathObject(csClient, page.getVPath(), pageEditConfig.getPageTemplateUrl());
            if (path != null) {
                thumbnailPaths.add(path);
            }
        }

        return thumbnailPaths;
    }

    /**
     * Creates an object of thumbnailPaths containing the url and paths for thumbnail generation for the file
     * @param fileVPath
     * @param url
     * @return
     */
    private ThumbnailPaths getThumbnailPathObject(CSClient csClient, String fileVPath, String url) {
        // Returns null when the existing thumbnail is at least as new as the file, which the
        // callers read as nothing to do. Otherwise it deletes the old thumbnail and records both
        // paths.
        ThumbnailPaths path = new ThumbnailPaths();
        path.setUrl("http://localhost/" + url);
        String thumbnailVPath = getThumbnailPath(fileVPath);
        
        try {
            if (!isThumbnailOutOfDate(new CSVPath(fileVPath), new CSVPath(thumbnailVPath), csClient)) {
                return null;
            }

            deleteThumbnail(csClient, thumbnailVPath);
            path.setPath(thumbnailVPath);
            // The parent path is kept so that createThumbnailFromScreenshot can later associate
            // the new image with this file.
            path.setParentFileVPath(fileVPath);
            return path;
        } catch (CSException e) {
            LOGGER.error("Failed to fetch thumbnail details for file" + fileVPath + " and thumbnail: " + thumbnailVPath);
            throw new ThumbnailServiceException("Failed to fetch thumbnail path", e);
        }
    }

    /**
     * This method gets the urls of all the pages and uses them to create a thumbnailPath object for each url
     * which will be used to generated the thumbnail
     * @param csClient
     * @param projectId
     * @param siteId
     * @param request
     * @return
     */
    private List<ThumbnailPaths> getPagesThumbnailPaths(CSClient csClient, String projectId, String siteId, HttpServletRequest request) {
        final StoreServiceFactory storeServiceFactory = StoreServiceFactory.getInstance();
        final ArrayList<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();

        final PageService pageService = (PageService) storeServiceFactory.getService(RequestType.PAGES);
        // Requests pages sorted by descending modification date starting at offset 0, with deleted
        // pages excluded. The search runs recursively under the sites folder for this site.
        final PageRequest pageRequest = new PageRequest(projectId, siteId, null, "-modDate", 0, -1, "allFiles");
        pageRequest.setCsClient(csClient);
        pageRequest.setDeleted(false);
        pageRequest.setFolder(wrapInSlashes("sites") + siteId, false);
        pageRequest.setRecursive(true);

        final PaginationResponse<Page> pages = pageService.getPages(csClient, pageRequest);
        for (Page page : pages.getItems()) {
            EditorConfiguration pageEditConfig = pageService.getEditorConfiguration(csClient, projectId, siteId, page.getId(), request);
            ThumbnailPaths path = getThumbnailPathObject(csClient, page.getVPath(), pageEditConfig.getPageTemplateUrl());
            if (path != null) {
                thumbnailPaths.add(path);
            }
        }

        return thumbnailPaths;
    }

    /**
     * This method returns the collection of template thumbnail object containing the url and paths for thumbnail generation
     * @param csClient
     * @param projectId
     * @param siteId
     * @param templateIds
     * @param request
     *
     * @return
     * @throws com.hp.wcm.wcmservice.exception.TeamsiteServiceException
     */
    private List<ThumbnailPaths> getTemplatesThumbnailPaths(CSClient csClient, String projectId, String siteId, List<String> templateIds, HttpServletRequest request)
    {
        final StoreServiceFactory storeServiceFactory = StoreServiceFactory.getInstance();
        final List<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();

        final TemplateService templateService = (TemplateService) storeServiceFactory.getService(RequestType.TEMPLATES);
        try {
            for (String templateId : templateIds) {
                Template template = templateService.getTemplate(csClient, projectId, siteId, templateId, isGlobalProject(projectId), false, getLiveSiteContext(csClient, request));
                EditorConfiguration pageEditConfig = templateService.getEditorConfiguration(csClient, projectId, siteId, template.getId(), request);
                ThumbnailPaths path = getThumbnailPathObject(csClient, template.getVPath(), pageEditConfig.getPageTemplateUrl());
                if (path != null) {
                    thumbnailPaths.add(path);
                }
            }
        } catch (CSException e) {
            LOGGER.error("Error while getting thumbnail path");
            throw new ThumbnailServiceException("Error while generating the thumbnail");
        }

        return thumbnailPaths;
    }

    /**
     * This method gets the urls of all the templates and uses them to create a thumbnailPath object for each url
     * which will be used to generated the thumbnail
     * @param csClient
     * @param projectId
     * @param siteId
     * @param request
     * @return
     */
    private List<ThumbnailPaths> getTemplatesThumbnailPaths(CSClient csClient, String projectId, String siteId, HttpServletRequest request) {
        final StoreServiceFactory storeServiceFactory = StoreServiceFactory.getInstance();
        final List<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();

        final TemplateService templateService = (TemplateService) storeServiceFactory.getService(RequestType.TEMPLATES);
        // Lists every non-deleted template of the site, newest first, with the same staleness
        // filter as pages.
        final TemplateRequest templateRequest = new TemplateRequest(projectId, siteId, null, "-modDate", 0, -1);
        templateRequest.setLockedOrModified("allFiles");
        templateRequest.setCsClient(csClient);
        templateRequest.setDeleted(false);

        final PaginationResponse<Template> templates = templateService.getTemplates(csClient, templateRequest);
        for (Template template : templates.getItems()) {
            EditorConfiguration pageEditConfig = templateService.getEditorConfiguration(csClient, projectId, siteId, template.getId(), request);
            ThumbnailPaths path = getThumbnailPathObject(csClient, template.getVPath(), pageEditConfig.getPageTemplateUrl());
            if (path != null) {
                thumbnailPaths.add(path);
            }
        }

        return thumbnailPaths;

    }

    /**
     * This method returns the collection of component thumbnail object containing the url and paths for thumbnail generation
     * @param csClient
     * @param componentPaths
     * @param request
     * @throws TeamsiteServiceException
     */
    private List<ThumbnailPaths> getComponentsThumbnailPaths(CSClient csClient, List<String> componentPaths, HttpServletRequest request) {
        // Each component path gets a component-mode preview URL from the seed DAL, built against
        // the site that BusinessSite resolves for that path.
        List<ThumbnailPaths> thumbnailPaths = new ArrayList<ThumbnailPaths>();

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessSite businessSite = lsContext.getBusinessSite();

            for (String componentPath : componentPaths) {
                ThumbnailPaths path = new ThumbnailPaths();
                Site site = businessSite.getCurrentSite(componentPath);

                // Looked up by type from the static context on every iteration.
                SeedDalFactory seedDalFactory = (SeedDalFactory) applicationContext.getBean(SeedDalFactory.class);
                String componentUrl = seedDalFactory.getSeedDalInstance().seed(lsContext, site, componentPath, PreviewModes.COMPONENT, false);
                path.setUrl("http://localhost/" + componentUrl);

                String thumbnailVPath = getThumbnailPath(componentPath);
                // The existing thumbnail is always deleted, because components are not checked for
                // staleness.
                deleteThumbnail(csClient, thumbnailVPath);
                path.setPath(thumbnailVPath);
                thumbnailPaths.add(path);
            }

        } catch (CSException e) {
            // LiveSite or content-store errors in any component abort the whole batch.
            throw new ThumbnailServiceException("LS exception", e);
        }

        return thumbnailPaths;
    }

    /**
     * Creates a temporary json file which will consists of the site details
     * and files for thumbnail generation
     * @param csClient
     * @param vpaths
     * @return
     */
    public String createInputFile(CSClient csClient, List<ThumbnailPaths> vpaths) {
        // Writes the JSON the script reads: the session string, the normalized user name, an
        // absolute screenshot path and the items array. It returns the absolute path of the JSON
        // file.
        Writer file = null;
        TeamSiteResourceFactoryBean bean = null;
        // One timestamp names both files, e.g. tmp/temp1700000000000.png and
        // tmp/thumbnaildata1700000000000.json, both resolved under the web application's real
        // path.
        Long currentTime = System.currentTimeMillis();
        String screenShotPath = "tmp" + File.separator + "temp" + currentTime + ".png";
        String thumbnailInputFile = "tmp/thumbnaildata" + currentTime + ".json";
        try {
            bean = (TeamSiteResourceFactoryBean) applicationContext
                              .getBean("util.TeamSiteResourceFactory");
            JsonObject obj = new JsonObject();

            obj.addProperty("IWAUTH", csClient.getContext().getSessionString());
            obj.addProperty(ENV_IW_USER, csClient.getCurrentUser().getNormalizedName());
            obj.addProperty(TEMP_PATH, bean.getRealPath(screenShotPath));

            // Gson serializes each ThumbnailPaths with its url, path, parent path and hybrid-app
            // flag, so the script gets back exactly the targets built above.
            JsonArray arr = new Gson().toJsonTree(vpaths).getAsJsonArray();
            obj.add(ITEMS_FIELD, arr);
            file =
                   new OutputStreamWriter(new FileOutputStream(bean
                                 .getRealPath(thumbnailInputFile)), StandardCharsets.UTF_8);
            file.write(obj.toString());

            File fileObject = new File(bean.getRealPath(thumbnailInputFile));

            // Makes the file readable and executable by everyone and writable only by its owner,
            // so a process running as another account can read it.
            fileObject.setReadable(true, false);
            fileObject.setExecutable(true, false);
            fileObject.setWritable(true, true);

            file.close();

        } catch (IOException e) {
            throw new ThumbnailServiceException("IO Error", e);
        } catch (CSException e) {
            throw new ThumbnailServiceException("CS Exception",e);
        }

        // deleteThumbnailInputJson later accepts this path only because it lies inside the same
        // tmp folder.
        return bean.getRealPath(thumbnailInputFile);

    }

    /**
     * Returns resized bytes from a local cache, or null when the source file does not exist or no
     * cache file could be produced.
     */
    @Override
    public byte[] getThumbnailImage(CSClient csclient, String vPath, int height, int width) {
        CSVPath fileVPath = new CSVPath(vPath);
        try {
            CSFile file = csclient.getFile(fileVPath.getPathNoServer());
            if (file == null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("File not found at VPath to generate thumbnail: " + vPath);
                }
                return null;
            }
            File thumbnailFile;
            StringBuilder thumbnailPath = new StringBuilder();
            // The cache path is the configured home directory plus the source path without its
            // extension, followed by heightxwidth and the original extension. For example, home
            // /th, file /default/main/logo.jpg and height 100, width 200 give
            // /th/default/main/logo100x200.jpg.
            thumbnailPath.append(thumbnailConfig.getThumbnailHomeDir())
                     .append(fileVPath.getPathNoServer().toString().substring(0, fileVPath.getPathNoServer().toString().lastIndexOf("."))).append(height).append("x")
                     .append(width).append(".").append(file.getVPath().getExtension());

            // May turn the extension into png, in which case generateThumbnailImage writes PNG
            // data.
            boolean replacedExtension = replaceExtensionIfRequired(thumbnailPath);
            thumbnailFile = new File(thumbnailPath.toString());
            // Creates the cache folder tree, since the resizing writes directly to this file.
            thumbnailFile.getParentFile().mkdirs();

            generateThumbnailImage(file, replacedExtension, thumbnailFile, width, height);
            if (!thumbnailFile.exists()) {
                return null;
            }
            // Reads the cached file back whole; the stream is closed by try-with-resources.
            try (InputStream thumbnailStream = new FileInputStream(thumbnailFile)) {
                return IOUtils.toByteArray(thumbnailStream);
            }

        } catch (CSException e) {
            LOGGER.error("CS Error while generating the thumbnail for file: " + vPath);
            throw new ThumbnailServiceException("Error while generating the thumbnail");
        } catch (InstallException e) {
            LOGGER.error("Unable to find install directory while generating the thumbnail for file: " + vPath);
            throw new ThumbnailServiceException("Error while generating the thumbnail");
        } catch (IOException e) {
            LOGGER.error("IO Error while generating the thumbnail for file: " + vPath);
            throw new ThumbnailServiceException("Error while generating the thumbnail");
        }
    }

    /**
     * Generate the thumbnail with the given width and height
     * The thumbnail is created without knowing full width and height of original image with ratio
     * @param file
     * @param replacedExtension
     * @param thumbnailFile
     * @param width
     * @param height
     */
    private void generateThumbnailImage(CSFile file, boolean replacedExtension, File thumbnailFile, int width,
                                        int height) throws ThumbnailServiceException {

        long start = System.currentTimeMillis();

        try {

            // Regenerates only when the cache file is missing or older than the source's content
            // modification date; a current cache file is reused as it is.
            if ((thumbnailFile.exists() && new Date(thumbnailFile.lastModified()).before(file.getContentModificationDate()))
                                || !thumbnailFile.exists()) {

                if (thumbnailFile.exists()) {
                    LOGGER.debug("thumbnail file last modified date: " + new Date(thumbnailFile.lastModified()));
                    LOGGER.debug("original file last modified date: " + file.getContentModificationDate());
                }

                // When the source is not larger than the request on both sides,
                // validImageDimensions leaves a plain copy of the original in place and no
                // resizing happens.
                if (validImageDimensions(file, thumbnailFile, height, width)) {

                    long start2 = System.currentTimeMillis();

                    try (InputStream imageStream = new BufferedInputStream(((CSSimpleFile) file).getBufferedInputStream(false))) {
                        // Fits the source within width by height, keeping its ratio, and writes
                        // PNG if the extension was replaced, otherwise the source's own format.
                        Thumbnails.of(imageStream)
                                        .size(width, height)
                                        .outputFormat(replacedExtension ? "png" : file.getVPath().getExtension())
                                        .toFile(thumbnailFile);
                    }

                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Thumbnail image generated at : " + thumbnailFile.getAbsolutePath());
                    }

                    long stop2 = System.currentTimeMillis();
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("time taken to generate thumbnail: " + (stop2 - start2));
                    }
                }

            } else if (thumbnailFile.exists()) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Thumbnail not generated as it already exists: " + thumbnailFile.getAbsolutePath());
                }
            }

        } catch (CSException e) {
            // Errors are logged with the source path and rethrown without the cause.
            LOGGER.error("CS Error while generating the thumbnail for file: " + file.getVPath());
            throw new ThumbnailServiceException("Error while generating the thumbnail");
        } catch (IOException e) {
            LOGGER.error("IO Error while generating the thumbnail for file: " + file.getVPath());
            throw new ThumbnailServiceException("Error while generating the thumbnail");
        }

        long stop = System.currentTimeMillis();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("2. generateThumbnailImage(): " + (stop - start));
        }

    }

    /**
     * Validates image dimensions against the requested height & width
     *
     * @param file
     * @param thumbnailFile
     * @param height
     * @param width
     * @return boolean true/false
     * @throws IOException
     */
    protected boolean validImageDimensions(CSFile file, File thumbnailFile, int height, int width)
                        throws IOException {
        // Copies the source into the cache file first so its size can be read locally. If the
        // source is larger than the request in both width and height, the copy is deleted and true
        // is returned; otherwise the copy stays as the served thumbnail. For example, 800x600
        // against 270x200 gives true, while 100x80 gives false.
        long start = System.currentTimeMillis();
        copyImageFromContentStoreToThumbnailLocation(file, thumbnailFile);

        int srcImageWidth = -1;
        int srcImageHeight = -1;

        // The fast header reader is tried first; ImageIO fully decodes the file only when the
        // header gives no MIME type.
        SimpleImageInfo imageInfo = new SimpleImageInfo(thumbnailFile);

        if(imageInfo.getMimeType()!= null){
            srcImageWidth = imageInfo.getWidth();
            srcImageHeight = imageInfo.getHeight();
        } else {

            if(LOGGER.isDebugEnabled()){ LOGGER.debug("rading image to get height & width info"); }
            Image image = ImageIO.read(thumbnailFile);
            srcImageWidth = image.getWidth(null);
            srcImageHeight = image.getHeight(null);
        }

        //delete the copied image if the requested width & height values are lower
        //than the image dimension values
        boolean valid = srcImageWidth > width && srcImageHeight > height;
        if (valid) {
            thumbnailFile.delete();
        }

        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("srcImageWidth: "+srcImageWidth);
            LOGGER.debug("getWidth(): "+width);
            LOGGER.debug("srcImageHeight: "+srcImageHeight);
            LOGGER.debug("getHeight(): "+height);
            LOGGER.debug("validImageDimensions: "+valid);
        }

        long stop = System.currentTimeMillis();
        if (LOGGER.isDebugEnabled()) { LOGGER.debug(" 4. validateImageDimensions() :"+(stop-start)); }
        return valid;
    }

    /**
     * Copies the image from the content store to the thumbnail location
     * for processing
     *
     * @param file
     * @param thumbnailFile
     * @throws IOException
     */
    private void copyImageFromContentStoreToThumbnailLocation(CSFile file, File thumbnailFile) throws IOException {

        long start = System.currentTimeMillis();

        InputStream in = null;
        OutputStream out = null;

        try {
            // The buffer holds the whole file, so a single read usually copies everything. A
            // zero-byte file reads 0 at once and writes nothing.
            int size = (int) ((CSSimpleFile) file).getSize();
            byte[] buf = new byte[size];
            in = new BufferedInputStream(((CSSimpleFile) file).getBufferedInputStream(false));
            out = new BufferedOutputStream(new FileOutputStream(thumbnailFile));

            for (int len; (len = in.read(buf, 0, size)) > 0; ) {
                out.write(buf, 0, len);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("image copied from : " + file.getVPath().toString() + " to: " + thumbnailFile.getAbsolutePath());
            }

        } catch (Exception e) {
            // Any failure, including a cast or content-store error, is wrapped as an IOException
            // for the caller.
            throw new IOException(e);

        } finally {
            // The input is closed before the output is flushed and closed, whether or not copying
            // succeeded.
            if (in != null)
                in.close();
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        long stop = System.currentTimeMillis();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("3. copyImageFromContentStoreToThumbnailLocation: " + (stop - start));
        }
    }

    //Switches the extension to png unless the format is configured to be preserved
    protected boolean replaceExtensionIfRequired(StringBuilder thumbnailPath) {
        // Takes the text after the last dot and compares it in lower case with the configured
        // preserve list, e.g. logo100x200.JPG is kept if jpg is listed, otherwise it becomes
        // logo100x200.png and true is returned.
        String fileExtension = thumbnailPath.toString().substring(thumbnailPath.lastIndexOf(".") + 1, thumbnailPath.length());
        if (fileExtension != null && !thumbnailConfig.getPreserveExtensionsForImageFormats().contains(fileExtension.toLowerCase())) {
            String replacedString = thumbnailPath.substring(0, thumbnailPath.lastIndexOf(".") + 1) + DEFAULT_THUMBNAIL_TYPE;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("replaced extension of file to png: " + replacedString);
            }
            // Rewrites the caller's builder in place, so the caller's path changes too.
            thumbnailPath.delete(0, thumbnailPath.length());
            thumbnailPath.append(replacedString);
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
      * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
      */
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        // Stores the context in the static field used by all bean lookups in this class.
        applicationContext = appContext;
    }


    /**
     * Returns the stored thumbnail's bytes from the content store, or null when there is no simple
     * file at the derived thumbnail path.
     */
    @Override
	public byte[] getThumbnail(CSClient csClient, String vPath) {
		CSVPath thumbnailVpath = new CSVPath(getThumbnailPath(vPath));
		try {
			// Looked up from the root with the server part stripped; folders and other node types
			// count as not found.
			CSNode thumbnailFile = csClient.getRoot().lookupByVPath(thumbnailVpath.getPathNoServer());

			if (thumbnailFile == null || !(thumbnailFile instanceof CSSimpleFile)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Thumbnail file not found for the file: " + vPath);
				}
				return null;
			}
			try (InputStream io = ((CSSimpleFile) thumbnailFile).getInputStream(false)) {
				return IOUtils.toByteArray(io);
			}
		} catch (CSInvalidVPathException e) {
			throw new ThumbnailServiceException("Invalid path", e);
		} catch (CSException e) {
			throw new ThumbnailServiceException("CS error", e);
		} catch (IOException e) {
			throw new ThumbnailServiceException("IO Error", e);
		}
	}
	
	/**
	 * Missing nodes and nodes of kind 3 are left alone; any other node at the path is deleted.
	 */
	private void deleteThumbnail(CSClient csClient, String vPath) {
		try {
			CSFile thumbnailFile = csClient.getFile(new CSVPath(vPath));
			if (thumbnailFile != null && thumbnailFile.getKind() != 3) {
				thumbnailFile.delete();
			}
		} catch (CSException e) {
			throw new ThumbnailServiceException("CS error", e);
		}
	}
	
	/**
	 * Deletes a script input file only if its canonical path lies strictly inside the canonical
	 * tmp folder. The tmp folder itself, or any path that resolves outside it through .. or links,
	 * is rejected.
	 */
	@Override
	public String deleteThumbnailInputJson(CSClient csClient, String jsonPath) throws ThumbnailServiceException {
		try {
			TeamSiteResourceFactoryBean bean = (TeamSiteResourceFactoryBean) applicationContext
					.getBean("util.TeamSiteResourceFactory");
			File tempDir = new File(bean.getRealPath("tmp")).getCanonicalFile();
			File jsonFile = new File(jsonPath).getCanonicalFile();
			if (jsonFile.equals(tempDir) || !jsonFile.toPath().startsWith(tempDir.toPath())) {
				throw new ThumbnailServiceException("Input json file is not inside the temporary folder");
			}
			if (jsonFile != null) {
				jsonFile.delete();
			}
		} catch (Exception e) {
			throw new ThumbnailServiceException("Error deleting input json file", e);
		}
		return "Success";
	}

    /**
     * True when no thumbnail exists, false when the source is missing, and otherwise true only if
     * the source content is strictly newer than the thumbnail.
     */
    private Boolean isThumbnailOutOfDate(CSVPath fileVPath, CSVPath thumbnailVPath, CSClient client) throws CSException {
        CSFile file = client.getFile(fileVPath);
        CSFile thumbnailFile = client.getFile(thumbnailVPath);

        if (thumbnailFile == null) {
            return true;
        }

        if (file == null) {
            return false;
        }

        return file.getContentModificationDate().after(thumbnailFile.getContentModificationDate());
    }

    /**
     * This method creates association between html file and thumbnail image.
     *
     * @param csClient          CSClient object
     * @param parentFilePath    parent of the file
     * @param thumbnailFilePath thumbnail VPath
     * @throws CSException
     */
    public void createAssociation(CSClient csClient, String parentFilePath, String thumbnailFilePath) throws CSException {
        // Links the thumbnail to its source under the Thumbnail association name; if either file
        // is missing, nothing is linked and no error is raised.
        CSFile parentFile = csClient.getFile(new CSVPath(parentFilePath));
        CSFile childFile = csClient.getFile(new CSVPath(thumbnailFilePath));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Checking if belowe files are present to make association.");
            LOGGER.debug("parent file: " + parentFilePath);
            LOGGER.debug("child file: " + thumbnailFilePath);
        }

        if (parentFile != null && childFile != null) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Both parent and child file is present, will create association");
            }
            // The association is made from the parent side, with the thumbnail as the single
            // child.
            parentFile.createParentAssociations(new CSAssociatable[]{childFile}, "Thumbnail", false);

        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Either parent or child file is missing, will not create association.");
            }
        }
    }
    
    /**
     * Rebuilds the cache path with the same scheme as getThumbnailImage but always uses the
     * source's own extension, deletes that file if present, and returns Success.
     */
    @Override
	public String deleteThumbnailImage(CSClient csclient, String vPath, int height, int width) throws ThumbnailServiceException {
        CSVPath fileVPath = new CSVPath(vPath);
        try {
            StringBuilder thumbnailPath = new StringBuilder();
            thumbnailPath.append(thumbnailConfig.getThumbnailHomeDir())
                     .append(fileVPath.getPathNoServer().toString().substring(0, fileVPath.getPathNoServer().toString().lastIndexOf("."))).append(height).append("x")
                     .append(width).append(".").append(fileVPath.getExtension());
            File thumbnailFile = new File(thumbnailPath.toString());
            if (thumbnailFile.exists()) {
            	thumbnailFile.delete();
            }
        } catch (Exception e) {
        	// Any failure, including a path without a dot, becomes a thumbnail exception.
        	throw new ThumbnailServiceException("could not delete the old thumbnail image", e);
        }
        return "Success";
	}
    

}
