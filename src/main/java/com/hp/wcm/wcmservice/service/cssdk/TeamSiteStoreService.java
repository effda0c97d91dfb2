package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.BranchNode;
import com.hp.wcm.wcmservice.model.NodeType;
import com.hp.wcm.wcmservice.model.StoreNode;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.List;

/**
 * Service layer to fetch Teamsite stores, branches and workareas
 * 
 */
public abstract class TeamSiteStoreService extends StoreService {

    /**
     * Message key used when a branch vpath cannot be resolved.
     */
    public static final String BRANCH_NOT_FOUND_ERROR = "Service.Branch.Notfound.Error";
    /**
     * Name of the operation a store's main branch must permit for that store to be listed by
     * getStores.
     */
    public static final String CREATE_BRANCH_OPERATION_NAME = "CreateBranch";

    // API to get teamsite branches

    public abstract List<BranchNode> getBranches(CSClient csClient, CSVPath node, String query, NodeType type) throws TeamsiteServiceException;

    // API to get Teamsite stores

    public abstract List<StoreNode> getStores(CSClient csClient) throws TeamsiteServiceException;
}
