/*
 * Abstract base for the service's controllers. It resolves store services by request type and
 * builds a LiveSite context for the current client. It supplies a permission map that subclasses
 * replace. It also turns TeamsiteServiceException and WorkDataException from any handler into an
 * HTTP 500 JSON StatusResponse carrying the exception message. Subclasses call getService or
 * getLiveSiteContext from their handler methods and let exceptions propagate to the handlers here.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.WorkDataException;
import com.hp.wcm.wcmservice.model.mapper.BeanMapper;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.LiveSiteContextFactory;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.permission.controller.AbstractPermissionAwareController;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Base controller. Handles exceptions raised by the services and generates
 * the error response in JSON format.
 * 
 */

public abstract class AbstractWCMController extends AbstractPermissionAwareController {

	@Autowired
	protected BeanMapper beanMapper;

	@Autowired
	protected LiveSiteContextFactory livesiteContextFactory;

	/**
	 * Built with getClass(), so log entries carry the concrete subclass's name rather than this
	 * base class.
	 */
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Nothing in this class adds entries, so subclasses that keep this map and do not override
	 * getPermissionMap expose an empty map.
	 */
	private Map<String, PermissionsOperation> methodToOperationMap = new HashMap<>();

	@Autowired
	private StoreServiceFactory storeServiceFactory;

	/**
	 * Sets the store service factory directly.
	 * 
	 */
	public void setStoreServiceFactory(StoreServiceFactory storeServiceFactory) {
		log.debug("storeServiceFactory set via setStoreServiceFactory() as " + storeServiceFactory);
		// Replaces the autowired factory, so later getService calls resolve services through the
		// factory given here.
		this.storeServiceFactory = storeServiceFactory;
	}

	public LiveSiteContext getLiveSiteContext(CSClient csClient, HttpServletRequest request) {

		try {
			// Each call overwrites the injected field with the factory's shared instance, so the
			// autowired value is not what is used from here on.
			livesiteContextFactory = LiveSiteContextFactory.getInstance();
			return livesiteContextFactory.getLiveSiteContext(getCSClient(), request);
		} catch (CSException e) {
			// Wrapping the checked CSException in TeamsiteServiceException routes the failure to
			// handleServiceException, which answers 500 with the message.
			throw new TeamsiteServiceException(e);
		}
	}

	/**
	 * 
	 * This is method is invoked from child to get the appropriate service. One
	 * can get service based on the {@link RequestType} enumeration.
	 * 
	 * @param type
	 *            {@link RequestType} Enumeration
	 * 
	 * @return Service Object (Impl of {@link StoreService})
	 */
	public StoreService getService(RequestType type) {
		// A missing request is only logged, and the lookup still proceeds.
		if (request == null) {
			log.error("request is null");
		}

		// Publishes this controller's factory as the static StoreServiceFactory instance on every
		// call, before delegating the lookup to it.
		StoreServiceFactory.setInstance(storeServiceFactory);
		return storeServiceFactory.getService(type);

	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	@ExceptionHandler(TeamsiteServiceException.class)
	@ResponseBody
	@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
	public StatusResponse handleServiceException(TeamsiteServiceException ex, HttpServletResponse response) {
		log.error("A business service exception occurred. ", ex);
		// Every failure gets the same response shape: ERROR status, 0, and a one-element array
		// holding the exception message, which may be null.
		return new StatusResponse(StatusType.ERROR, 0, new String[] { ex.getMessage() });
	}

	@ExceptionHandler(WorkDataException.class)
	@ResponseBody
	@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
	public StatusResponse handleWorkDataException(WorkDataException ex, HttpServletResponse response) {
		log.error("A business service exception occurred. ", ex);
		// Same response shape as the service-exception handler, so clients cannot tell the two
		// failures apart from the body.
		return new StatusResponse(StatusType.ERROR, 0, new String[] { ex.getMessage() });
	}
}
