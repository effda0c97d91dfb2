/*
 * Returns the settings of two analytics connectors through two GET endpoints, each reading them
 * with the current client.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.analytics.model.Analytics;
import com.hp.wcm.wcmservice.service.analytics.AnalyticsServiceImpl;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Handle API related to analytics connectors
 * 
 * 
 */
@Controller
@RequestMapping("/connector")
public class ConnectorController extends AbstractWCMController implements PermissionMarker {

	@RequestMapping(value = "/google", method = RequestMethod.GET)
	@ResponseBody
	public Analytics getGoogleAnalyticsClientId() {
		// A new AnalyticsServiceImpl is created on each call instead of being injected, so it
		// holds no state between requests.
		return new AnalyticsServiceImpl().getGoogleAnalyticsConnectorDetails(getCSClient());
	}

	@RequestMapping(value = "/optimost", method = RequestMethod.GET)
	@ResponseBody
	public Analytics getOptimostAccountId() {
		return new AnalyticsServiceImpl().getOptimostAnalyticsConnectorDetails(getCSClient());
	}
}
