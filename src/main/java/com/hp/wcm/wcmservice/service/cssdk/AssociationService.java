/*
 * Declares lookups of files associated with content, each taking a display Locale. It covers paged
 * association queries by content ID, which can also take a child-visibility flag or be limited to
 * given association types, item lists built from vPaths within a project, and byte exports in a
 * chosen ExportFormat.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.AssociatedFile;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.request.AssociationRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;
import java.util.Locale;

public interface AssociationService extends Service {

 PaginationResponse<AssociatedFile> getAssociations(CSClient client, Locale locale, AssociationRequest associationRequest,
      String contentId) throws AssociationServiceException;
 
 PaginationResponse<AssociatedFile> getAssociations(CSClient client, Locale locale, AssociationRequest associationRequest,
	      String contentId, boolean isChildVisibility) throws AssociationServiceException;

 List<AssociatedFile> getItemsfromVPaths(String[] vPaths, String projectId, Locale locale, CSClient client);

 /**
  * Overload of getItemsfromVPaths with an extra isForCIT flag; the client moves to the last
  * parameter here.
  */
 List<AssociatedFile> getItemsfromVPaths(String[] vPaths, String projectId, Locale locale, boolean isForCIT,
			CSClient client);

 byte[] exportResults(String[] vPaths, String projectId, Locale locale, CSClient client, ExportFormat format);
 
 /**
  * Unlike exportResults, this export is keyed by a content ID instead of a project ID.
  */
 byte[] exportFolderAssociationResults(String[] vPaths, String contentId, Locale locale, CSClient client, ExportFormat format);

 PaginationResponse<AssociatedFile> getAssociationsFromAssociationTypes(CSClient client, Locale locale,
	      AssociationRequest associationRequest, String contentId, String[] associationTypes) throws AssociationServiceException;


}
