package com.hp.wcm.wcmservice.service.cssdk.util;

import com.hp.wcm.wcmservice.model.AbstractObject;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.wcm.service.lsaccesscontrol.AclService;
import com.melvaza.wcm.service.lsaccesscontrol.AclServiceException;
import com.melvaza.wcm.service.lsaccesscontrol.AclServiceFactory;
import com.melvaza.wcm.service.lsaccesscontrol.model.Acl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Convenience class for operations related to ACE/ACLs.
 */
public final class AclUtil {
    private static final Log LOGGER = LogFactory.getLog(AclUtil.class);
    /**
     * Static helpers only; never instantiated.
     */
    private AclUtil() {
    }
    /**
     * Update an AbstractObject class with the Access Control List users and
     * groups if an ACL exists for the vpath. Otherwise the object's Acl users
     * and groups lists are not modified. Any problems getting the ACLs cause a
     * log error and operation is skipped.
     *
     * @param csvpath
     *            vpath object
     * @param asset
     *            AbstractObject to be updated
     */
    public static void updateAclInfo(final CSVPath csvpath, final AbstractObject asset) {
        // Cannot set ACL unless vpath contains a server
        if (csvpath.getServerName().isEmpty()) {
            LOGGER.warn("updateAclInfo skipped, vpath does not contain server: " + csvpath);
            return;
        }

        // get an ACL Service
        AclService aclService = null;
        try {
            // The factory throws reflective checked exceptions. Each is logged and the whole
            // update is skipped, leaving the asset unchanged.
            aclService = AclServiceFactory.getInstance();
        } catch (InstantiationException e) {
            LOGGER.error("Error instantiating AclService, updateAclInfo skipped",e);
            return;
        } catch (IllegalAccessException e) {
            LOGGER.error("Error instantiating AclService, updateAclInfo skipped",e);
            return;
        }

        try {
            // get the vpath ACL
            final Acl acl = aclService.getAcl(csvpath);
            // With no ACL on the vpath, the asset's existing user and group lists are kept as they
            // are, not cleared.
            if (acl != null) {
                // set the ACL users and groups in the asset
                asset.setAclUsers(acl.getUsers());
                asset.setAclGroups(acl.getGroups());
            }
            // Logged in both branches, so hasAcl here may come from values set before this call.
            LOGGER.info("updateAclInfo for "+csvpath+" sets hasAcl =  "+asset.getHasAcl());
        } catch (AclServiceException e) {
            // Lookup failure is only logged; callers get no signal and the asset keeps its earlier
            // ACL state.
            LOGGER.error("Error getting ACL information, updateAclInfo skipped",e);
        }
    }
}
