/*
 * Returns lists of publish or submit object statuses, optionally including deleted ones. Both
 * endpoints go through one helper, which logs any failure and rethrows it as a service exception.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.service.StatusService;
import com.melvaza.model.ObjectStatus;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class StatusController extends AbstractWCMController implements PermissionMarker{
	
	@Autowired
	private StatusService service;
	
	/**
	 * Replaces the autowired StatusService, so a different implementation can be supplied by hand.
	 */
	public void setService(StatusService statusService) {
		this.service = statusService;
	}
	
	@RequestMapping(value = "/publishStatuses", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<ObjectStatus> getPublishStatuses(@RequestParam(defaultValue = "false", required = false) boolean deleted) {
		return getStatuses("/publishStatuses", deleted);
	}
	
	@RequestMapping(value = "/submitStatuses", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<ObjectStatus> getSubmitStatuses(@RequestParam(defaultValue = "false", required = false) boolean deleted) {
		return getStatuses("/submitStatuses", deleted);
	}
	
	/**
	 * The endpoint path itself serves as the status type key for the service. Any exception is
	 * logged together with that key and rethrown as TeamsiteServiceException with the
	 * "Service.Status.Error" message key, keeping the original exception as its cause.
	 */
	private List<ObjectStatus> getStatuses(String statusType, boolean deleted){
		try {
			return service.getObjectStatuses(statusType, deleted);
		} catch (Exception e) {
			log.error("Failed getting the list of [" + statusType + "] statuses.", e);
			throw new TeamsiteServiceException("Service.Status.Error", e);
		}
	}
}
