/*
 * Declares the contract for checking whether LSCS is available and for reading file metadata
 * through a CSClient, together with shared string constants.
 */
package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.model.Metadata;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

public interface LscsService
{
  /**
   * Interface fields are implicitly public, static and final, so every implementer shares these
   * values.
   */
  final static String LSCS_ADMIN_STATUS_URL = "/admin/status";

  final static String LSCS_ADMIN_RESPONSE_NODENAME = "adminResponse";

  final static String LSCS_STATUS_ATTRIBUTENAME = "status";

  final static String LSCS_STATUS_ATTRIBUTEVALUE = "UP";

  final static String LSCS_ADMIN_CALL_ERROR = "Service.Lscs.AdminStatus.Error";

  final static String LSCS_GET_METADATA_ERROR = "Service.Lscs.GetMetadata.Error";

  final static String LSCS_GET_METADATA_DATEFORMAT_ERROR = "Service.Lscs.GetMetadataDateFormat.Error";

  /**
   * Reports availability as a boolean, while failures can still surface as LscsException.
   */
  boolean isLscsServerUp() throws LscsException;

  /**
   * Takes both the file name and its path within the branch, and returns a list of Metadata
   * entries.
   */
  List<Metadata> getMetadata(CSClient client, String filename, String filePathInBranch)
      throws LscsException;
  
  /**
   * Gets data format set in the LSCS 
   * @param client
   * @return date format from lscs configuraion file.
   * @throws LscsException
   */
  String getMetadataDateFormat(CSClient client) throws LscsException;
}
