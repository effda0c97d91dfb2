/*
 * Defines segment-to-site operations on top of StoreService. Two read methods list the editable
 * sites of the segment's work area, each with its enabled flag for that segment. Two write methods
 * apply per-site enable or disable choices. The paginated variants take a servlet request, and the
 * map variants take a SegmentForm.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.SegmentForm;
import com.hp.wcm.wcmservice.model.SiteSegmentBean;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class SegmentService extends StoreService {

	public abstract PaginationResponse<SiteSegmentBean> loadSegmentSites(
			CSClient csClient, String projectId,String segmentId, HttpServletRequest request);

	public abstract List<Map<String, Object>> getSegmentSites(
			CSClient csClient, SegmentForm segmentForm) throws IOException,
			ServletException;

	public abstract Map<String, String> saveSegmentSite(CSClient csClient,
			SegmentForm segmentForm) throws IOException, ServletException;

	public abstract PaginationResponse<SiteSegmentBean> saveSegmentSites(
			CSClient csClient, TargetingRequest segmentRequest, HttpServletRequest request);

}
