/*
 * Maps thumbnail REST endpoints onto ThumbnailService: creating a thumbnail from a screenshot,
 * generating thumbnails for a site or for components, fetching stored images and deleting inputs
 * or images. Each handler looks the service up from the base controller by RequestType.THUMBNAILS
 * and passes the current getCSClient() client with its parameters; the controller keeps no state
 * of its own. Image endpoints return 404 when the service gives a null byte array and 200 with PNG
 * content otherwise.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.ThumbnailPaths;
import com.hp.wcm.wcmservice.model.ThumbnailRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.ThumbnailServiceException;
import com.hp.wcm.wcmservice.service.thumbnail.ThumbnailService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This class contains thumbnail generation service related REST APIs.
 */
@Controller
public class ThumbnailController extends AbstractWCMController implements
		PermissionMarker {

	private static final Log LOGGER = LogFactory
			.getLog(ThumbnailController.class);

	/**
	 * A GET that creates content. vpath, tempPath and parentFileVPath are required, so a missing
	 * one fails before the service is called, while isHybridApp defaults to false.
	 */
	@RequestMapping(value = "/create-thumbnail", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public String createThumbnailImage(final HttpServletRequest request,
			@RequestParam String vpath, @RequestParam String tempPath,
			@RequestParam(defaultValue = "false") Boolean isHybridApp,
			@RequestParam String parentFileVPath)
					throws ThumbnailServiceException {

		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		// The service's String result becomes the JSON body, and a ThumbnailServiceException
		// propagates to the framework.
		return service.createThumbnailFromScreenshot(getCSClient(), vpath,
				tempPath, isHybridApp, parentFileVPath);
	}

	/**
	 * Three generateThumbnail overloads share this name. This POST takes a JSON body for a project
	 * and site, the GET below uses only the path, and the components variant takes a body with no
	 * project or site.
	 */
	@RequestMapping(value = "/projects/{projectId}/sites/{siteId}/generate-thumbnail", method = RequestMethod.POST, 
					consumes = "application/json", produces = "application/json")
	@ResponseBody
	public List<ThumbnailPaths> generateThumbnail(
			@PathVariable final String projectId, @PathVariable final String siteId,
			@RequestBody final ThumbnailRequest thumbnailRequest) {
		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		return service.generateThumbnail(getCSClient(), projectId, siteId,
				thumbnailRequest, request);
	}

	@RequestMapping(value = "/projects/{projectId}/sites/{siteId}/generate-thumbnail", method = RequestMethod.GET, 
					produces = "application/json")
	@ResponseBody
	public List<ThumbnailPaths> generateThumbnail(
			@PathVariable final String projectId, @PathVariable final String siteId) {
		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		return service.generateThumbnail(getCSClient(), projectId, siteId,
				request);
	}

	/**
	 * Unlike the site POST, this mapping declares no consumes constraint, so requests are not
	 * filtered by Content-Type before body binding.
	 */
	@RequestMapping(value = "/components/generate-thumbnail", method = RequestMethod.POST, 
					produces = "application/json")
	@ResponseBody
	public List<ThumbnailPaths> generateThumbnail(
			@RequestBody final ThumbnailRequest thumbnailRequest) {
		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		return service.generateThumbnail(getCSClient(), thumbnailRequest,
				request);
	}

	/**
	 * The request parameter is named vPath with a capital P, unlike vpath in the other endpoints.
	 */
	@RequestMapping(value = "/get-thumbnail", method = RequestMethod.GET, produces = "image/png")
	@ResponseBody
	public ResponseEntity<byte[]> getThumbnail(@RequestParam String vPath,
			final HttpServletResponse response) {
		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		byte[] thumbnailByteArray = service
				.getThumbnail(getCSClient(), vPath);
		// A null from the service means no thumbnail and is answered as 404 with no body; an empty
		// array still counts as found.
		if (thumbnailByteArray != null) {
			return new ResponseEntity<>(thumbnailByteArray, HttpStatus.OK);
		} else {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}

	/**
	 * Removes the input JSON at jsonPath and returns the service's String result.
	 */
	@RequestMapping(value = "/delete-input-thumbnail", 
					method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public String deleteInputSource(final HttpServletRequest request,
			@RequestParam String jsonPath) throws ThumbnailServiceException {

		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		return service.deleteThumbnailInputJson(getCSClient(), jsonPath);
	}

	/**
	 * height and width are required ints, so a missing or non-numeric value fails binding; they
	 * are passed with vpath to select the image.
	 */
	@RequestMapping(value = "/getThumbnailImage", 
					method = RequestMethod.GET, produces = "image/png")
	@ResponseBody
	public ResponseEntity<byte[]> getThumbnailImage(@RequestParam String vpath,
			@RequestParam int height, @RequestParam int width,
			final HttpServletResponse response) {
		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		byte[] thumbnail = service.getThumbnailImage(getCSClient(), vpath,
				height, width);
		// Same rule as getThumbnail: null gives 404, and any array gives 200.
		if (thumbnail != null) {
			return new ResponseEntity<>(thumbnail, HttpStatus.OK);
		} else {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}

	}

	/**
	 * Takes the same parameters as getThumbnailImage but deletes, through a GET, and returns the
	 * service's String as JSON.
	 */
	@RequestMapping(value = "/deleteThumbnailImage", method = RequestMethod.GET, 
					produces = "application/json")
	@ResponseBody
	public String deleteThumbnailImage(@RequestParam String vpath,
			@RequestParam int height, @RequestParam int width) {
		ThumbnailService service = (ThumbnailService) getService(RequestType.THUMBNAILS);
		return service.deleteThumbnailImage(getCSClient(), vpath, height, width);
	}

}
