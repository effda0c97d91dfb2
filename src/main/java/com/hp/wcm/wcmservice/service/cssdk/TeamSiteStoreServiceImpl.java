/*
 * Builds tree nodes for browsing content stores: the stores a user can create branches in, and for
 * an expanded node the branches below it with their workareas. getBranches takes either a store
 * (its own branches) or a branch (its sub-branches, optionally filtered by a name query) and
 * passes each branch to getWorkAreas. That method decides from the inherited estudioBlc whether
 * the branch is an eStudio project branch, which is skipped unless it has sub-branches. It then
 * uses checkForLegacySubBranches to mark nodes with nothing below them as leaves. Store-layer
 * CSExceptions are rethrown as TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.BranchNode;
import com.hp.wcm.wcmservice.model.NodeType;
import com.hp.wcm.wcmservice.model.StoreNode;
import com.hp.wcm.wcmservice.model.WorkArea;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service layer to fetch Teamsite stores, branches and workareas
 * 
 */
public class TeamSiteStoreServiceImpl extends TeamSiteStoreService {

    private static final Log LOGGER = LogFactory.getLog(TeamSiteStoreServiceImpl.class);

    public TeamSiteStoreServiceImpl() {
        super();
    }

    @Override
    public List<BranchNode> getBranches(CSClient csClient, CSVPath node, String query, NodeType nodeType) throws TeamsiteServiceException {

        List<BranchNode> nodes = new ArrayList<BranchNode>();
        try {
            // A STORE node lists the store's own branches with no query filter; any other type
            // treats node as a branch path and lists its sub-branches.
            if (nodeType.equals(NodeType.STORE)) { // Expanded store node: list the branches of the store
                CSStore store = csClient.getStore(node, true);

                CSBranch[] storeBranches = store.getBranches();

                for (CSBranch branch : storeBranches) {
                    String eStudioProjectName = estudioBlc.getEstudioProjectName(branch);

                    // The project name is read from the branch as returned by the store, and the
                    // branch is then fetched again by VPath before its workareas are read.
                    branch = csClient.getBranch(branch.getVPath(), true);
                    getWorkAreas(nodes, eStudioProjectName, branch);
                }
                return nodes;

            } else { // For branch expansion node.getPath provides branch path

                CSBranch rootBranch = csClient.getBranch(node, true);
                if (rootBranch == null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("No branch name. Unable to get branch list" + node);
                    }
                    // A branch VPath that resolves to null is reported with the branch-not-found
                    // key rather than as an empty list.
                    throw new TeamsiteServiceException(BRANCH_NOT_FOUND_ERROR);
                }

                CSBranch[] branches = rootBranch.getSubBranches();
                for (CSBranch branch : branches) {
                    // filter branch with search query
                    if (StringUtils.isNotEmpty(query)) {
                        // An empty or null query keeps every branch; otherwise a case-insensitive
                        // substring match on the name is needed, e.g. query "Dev" keeps
                        // "main-dev".
                        if (!StringUtils.containsIgnoreCase(branch.getName(), query)) {
                            continue;
                        }
                    }

                    String eStudioProjectName = estudioBlc.getEstudioProjectName(branch);

                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("branch name: " + branch.getVPath());
                        LOGGER.debug("EstudioProjectName: " + eStudioProjectName);
                    }
                    getWorkAreas(nodes, eStudioProjectName, branch);
                }
                return nodes;
            }

        } catch (CSException cse) {
            // Unlike getStores, the store cause is attached to the wrapped exception.
            throw new TeamsiteServiceException("Unable to get branch list", cse);
        }
    }

    /**
     * @param nodes
     * @param eStudioProjectName
     * @param branch
     * @throws CSException
     */
    private void getWorkAreas(List<BranchNode> nodes, String eStudioProjectName, CSBranch branch) throws CSException {
        // Do not add estudio project branches
        if ((eStudioProjectName == null) || (estudioBlc.getProjectVPath(eStudioProjectName) == null) || (branch.getSubBranches().length > 0)) {
            BranchNode branchNode = new BranchNode();
            branchNode.setName(branch.getName());

            branchNode.setId(new CSVPath(branch.getVPath().toString()).getPathNoServer().toString());
            branchNode.setDescription(branch.getDescription());

            // The array is sized and filled by getWorkareaCount while elements come from
            // getWorkareas, so both must agree in count.
            WorkArea[] workAreas = new WorkArea[branch.getWorkareaCount()];
            CSWorkarea[] csWorkAreas = branch.getWorkareas();

            // Workareas are filled only for non-project branches; a project branch kept for its
            // sub-branches gets a node without workareas.
            if ((eStudioProjectName == null) || (estudioBlc.getProjectVPath(eStudioProjectName) == null)) { // Filter stack areas
                for (int i = 0; i < branch.getWorkareaCount(); ++i) {
                    CSWorkarea workArea = csWorkAreas[i];
                    WorkArea w = new WorkArea();
                    w.setDescription(workArea.getDescription());
                    w.setName(workArea.getName());
                    w.setOwner(workArea.getOwner().getDisplayName());
                    // A missing group is stored as an empty string, while the owner is
                    // dereferenced directly.
                    w.setGroup(workArea.getGroup() == null ? "" : workArea.getGroup().getDisplayName());
                    w.setWorkAreaVPath(workArea.getVPath().toString());
                    workAreas[i] = w;
                }

                branchNode.setWorkAreas(workAreas);
            }
            // Legacy Stack
            if (!checkForLegacySubBranches(branch, true)) {
                // The node is a leaf only when no legacy stack is found anywhere below the branch.
                branchNode.setLeaf();

            }
            nodes.add(branchNode);
        }
    }

    // Returns true if a legacy stack is found under the passed in branch
    private Boolean checkForLegacySubBranches(CSBranch branchToCheck, boolean isRoot) throws CSException {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Checking for legacy sub branches under : " + branchToCheck.getVPath().toString());
        }
        // No estudio project name found under normal branch get subbranches and check for
        // legacy stack branch
        if ((estudioBlc.getEstudioProjectName(branchToCheck) == null) && !isRoot) {

            return true;
        } else {
            CSBranch[] subBranches = branchToCheck.getSubBranches();
            // Termination condition: Empty branch. Zero subbranches.
            if (subBranches.length == 0) {
                return false;
            } else {
                // Check if any of the sub branches are legacy stacks. Recursively go down the tree
                // structure.
                for (CSBranch subBranch : subBranches) {
                    // Depth-first: the first sub-tree that finds a legacy branch returns true at
                    // once; a tree whose descendants all have project names returns false.
                    if (checkForLegacySubBranches(subBranch, false)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public List<StoreNode> getStores(CSClient csClient) throws TeamsiteServiceException {

        List<StoreNode> allowedStores = new ArrayList<StoreNode>();

        try {

            // A null CreateBranch operation makes every store fail the permission test, so the
            // list comes back empty.
            CSOperation op = csClient.getOperation(CREATE_BRANCH_OPERATION_NAME, true);
            CSStore[] stores = csClient.getRoot().getStores();

            if (stores != null && stores.length > 0) {
                for (CSStore store : stores) {

                    CSBranch[] storeBranches = store.getBranches();

                    // Do not add store with multiple branches Stack/Estudio
                    if ((storeBranches != null && storeBranches.length == 1)) {

                        CSBranch mainBranch = storeBranches[0];

                        // The single branch must permit CreateBranch, and a store named "iwadmin"
                        // in any case is always excluded.
                        if ((null != op && mainBranch.isPermitted(op)) && !StringUtils.equalsIgnoreCase(store.getName(), "iwadmin")) {
                            StoreNode node = new StoreNode();
                            node.setId(store.getVPath().getPathNoServer().toString());
                            node.setName(store.getName());
                            allowedStores.add(node);
                        }
                    }
                }
            }
        } catch (CSException cse) {
            // The cause is not attached, so only the message key reaches the caller.
            throw new TeamsiteServiceException("Service.TeamSiteStore.Error");
        }

        return allowedStores;
    }
}
