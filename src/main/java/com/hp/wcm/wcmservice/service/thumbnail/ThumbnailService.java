package com.hp.wcm.wcmservice.service.thumbnail;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.ThumbnailPaths;
import com.hp.wcm.wcmservice.model.ThumbnailRequest;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.hp.wcm.wcmservice.service.cssdk.ThumbnailServiceException;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This abstract class defines the functionality for the generation and retrieval of 
 * thumbnails for TeamSite resources including: multimedia, sites, and applications.
 * It is abstract to support extension for obtaining thumbnails for policy 
 * encapsulated multimedia and worksite specific applications. 
 */
public abstract class ThumbnailService extends StoreService
{
	/** The file extension for portable network graphics image */
	public static final String THUMBNAIL_PNG_EXT = ".png";
	
	/** The file extension for joint photographic experts group image */
	public static final String THUMBNAIL_JPEG_EXT = ".jpg";

    /** The default name of a webdav png file used as the site thumbnail */
    public static final String SITE_THUMBNAIL_FILE = "default" + THUMBNAIL_PNG_EXT;

    /** The default name of a webdav png file used as the application thumbnail */
    public static final String APP_THUMBNAIL_FILE = "default" + THUMBNAIL_PNG_EXT;

    /** The default name of a webdav jpg file used as the application preview file */
    public static final String APP_PREVIEW_FILE = "preview" + THUMBNAIL_JPEG_EXT;

	
	/**
	 * This method is used to generate thumbnails for the given thumbnail request.
	 * 
	 * @param	connectionClient	The client for accessing the TeamSite publish data 
	 * 								store and policy server. 
	 * @param   workareaId        The specified workarea path.
	 * @param   area              The specified area.
	 * @param   thumbnailRequest  The thumbnail request to process.
	 * @param   httpRequest       The current HTTP request.
	 * @return  The list of satisfied thumbnail requests.
	 * 
     * @throws	TeamsiteServiceException	
	 * 		A TeamsiteServiceException is thrown if the service encounters a problem.
	 */
	public abstract List<ThumbnailPaths> generateThumbnail(CSClient connectionClient, String workareaId, 
			String area, ThumbnailRequest thumbnailRequest, HttpServletRequest httpRequest) 
			throws TeamsiteServiceException;
	
	
	/**
	 * Generates thumbnails for a request when no workarea or area is given explicitly.
	 * Implementations decide how the location is derived from the request.
	 */
	public abstract List<ThumbnailPaths> generateThumbnail(CSClient connectionClient, ThumbnailRequest thumbnailRequest, 
			HttpServletRequest httpRequest) throws TeamsiteServiceException;
	
	/**
	 * Generates thumbnails for the specified workarea and area.
	 * 
	 * @param connectionClient
	 * @param workareaId
	 * @param area
	 * @param httpRequest
	 * @return
	 */
	public abstract List<ThumbnailPaths> generateThumbnail(CSClient connectionClient, String workareaId, 
			String area, HttpServletRequest httpRequest) throws TeamsiteServiceException;
	
    /**
     * This method is used to generate and store a thumbnail from the image POSTed to the service.
     * The image will be stored in the workarea.
     *
     * @param   connectionClient  The client for accessing the TeamSite publish data 
     *                            store and policy server. 
     * @param   workareaId        The specified workarea path.
     * @param   areaId            The specified area id.
     * @param   overwrite         true to overwrite a previous file if one exists, false if an error should be thrown
     * @param   imageString       The encoded string that can be used to generate the png.
     *              
     * @return  The path used to store the thumbnail input file.
     * 
     * @throws    ThumbnailServiceException 
     *      A ThumbnailServiceException is thrown if the service encounters a problem.
     */
	public abstract String createThumbnailFromScreenshot(CSClient connectionClient, String workareaId, String areaId, 
			Boolean overwrite, String imageString) throws ThumbnailServiceException;
	
	
	/**
	 * Retrieves the input file for a thumbnail (usually a json file)
	 * 
	 * @param connectionClient
	 * @param thumbnailPath
	 * @return
	 */
	public abstract byte[] getThumbnail(CSClient connectionClient, String thumbnailPath);
	
	
    /**
     * Deletes all files in the thumbnail input directory corresponding to the
     * provided thumbnail path.
     *
     * @param   connectionClient  The client for accessing the TeamSite publish data 
     *                            store and policy server. 
     * @param   thumbnailPath     The vpath of the thumbnail input file.
     *              
     * @return  A response to send back to the client.
     * 
     * @throws    ThumbnailServiceException 
     *      A ThumbnailServiceException is thrown if the service encounters a problem.
     */
	public abstract String deleteThumbnailInputJson(CSClient connectionClient, String thumbnailPath) 
			throws ThumbnailServiceException;

	/**
     * This method retrieves a specific thumbnail for the specified thumbnail path.
     *  
     *              
     * @return  A byte array containing thumbnail data.
     * 
     * @throws    ThumbnailServiceException 
     *      A ThumbnailServiceException is thrown if the service encounters a problem.
     */
	public abstract byte[] getThumbnailImage(CSClient connectionClient, String vPath, 
			int width, int height) throws ThumbnailServiceException;
	
	
	/**
     * This method deletes a specific thumbnail for the specified thumbnail path.
     * 
     * @return  A response to send back to the client.
     * 
     * @throws    ThumbnailServiceException 
     *      A ThumbnailServiceException is thrown if the service encounters a problem.
     */
	public abstract String deleteThumbnailImage(CSClient connectionClient, 
			String thumbnailPath, int width, int height) throws ThumbnailServiceException;

} // ThumbnailService
