// Stand-in for the platform type com.melvaza.cssdk.common.CSClient: a user's handle on the content store, which the
// stand-in keeps in the folder named by the setting wcm.store.dir.
package com.melvaza.cssdk.common;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CSClient {

    /** The store operations that the platform defines: those the project names. */
    private static final List<String> OPERATIONS = Arrays.asList("CreateBranch", "MarkPrivate", "UnmarkPrivate",
        "ModifyJob", "MonitorLocalization", "estudio.global.view");

    private final String userName;
    private final CSContext context;
    private CSRoot root;

    public CSClient(String userName, Locale locale) {
        this.userName = userName;
        this.context = new CSContext(userName, locale == null ? Locale.getDefault() : locale);
    }

    public CSContext getContext() {
        return context;
    }

    public CSUser getCurrentUser() {
        return CSPrincipalManager.user(userName);
    }

    /** The role named by the setting wcm.role, if any. */
    public String getCurrentRole() {
        return System.getProperty("wcm.role");
    }

    public synchronized CSRoot getRoot() throws CSException {
        if (root == null) {
            root = new CSRoot(this);
        }
        return root;
    }

    /** The file or directory at the vpath (an area's root directory for an area's vpath), or null. */
    public CSFile getFile(CSVPath vpath) throws CSException {
        CSNode node = getRoot().lookupByVPath(vpath);
        if (node instanceof CSArea) {
            return ((CSArea) node).getRootDir();
        }
        return node instanceof CSFile ? (CSFile) node : null;
    }

    /** The branch that the vpath names or lies in, or null when there is none. */
    public CSBranch getBranch(CSVPath vpath, boolean validate) throws CSException {
        CSVPath branch = vpath == null ? null : vpath.getBranch();
        CSNode node = branch == null ? null : getRoot().lookupByVPath(branch);
        return node instanceof CSBranch ? (CSBranch) node : null;
    }

    /** The workarea that the vpath names or lies in, or null when there is none. */
    public CSWorkarea getWorkarea(CSVPath vpath, boolean validate) throws CSException {
        CSVPath area = vpath == null ? null : vpath.getArea();
        CSNode node = area == null ? null : getRoot().lookupByVPath(area);
        return node instanceof CSWorkarea ? (CSWorkarea) node : null;
    }

    /** The staging area of the branch that the vpath names or lies in, or null. */
    public CSStaging getStaging(CSVPath vpath, boolean validate) throws CSException {
        CSBranch branch = getBranch(vpath, validate);
        return branch == null ? null : branch.getStaging();
    }

    /** The store that the vpath lies in, or null. */
    public CSStore getStore(CSVPath vpath, boolean validate) throws CSException {
        String name = vpath == null ? null : vpath.getStoreName();
        CSNode node = name == null ? null : getRoot().lookupByVPath(new CSVPath("/" + name));
        return node instanceof CSStore ? (CSStore) node : null;
    }

    /** The user of that name that the settings name, else null. */
    public CSUser getUser(String name, boolean validate) throws CSException {
        return CSPrincipalManager.knownUser(name);
    }

    /** The group of that name that the setting wcm.groups names, else null. */
    public CSGroup getGroup(String name, boolean validate) throws CSException {
        return CSPrincipalManager.group(name);
    }

    /** The store operation of that name, or null when the platform defines none. */
    public CSOperation getOperation(String name, boolean validate) throws CSException {
        return OPERATIONS.contains(name) ? new CSOperation(name) : null;
    }

    public CSPrincipalManager getPrincipalManager() throws CSException {
        return new CSPrincipalManager();
    }

    public CSRoleManager getRoleManager() throws CSException {
        return new CSRoleManager();
    }

    public CSWorkflowEngine getWorkflowEngine() throws CSException {
        return new CSWorkflowEngine(this);
    }

    public CSSearchEngine getSearchEngine() throws CSException {
        return new CSSearchEngine();
    }

    /** An associatable for a vpath, whether or not a file is there now. */
    public CSAssociatable getVpathAssociatable(CSVPath vpath) {
        return vpath == null ? null : CSAssociation.forVPath(this, vpath);
    }

    @Override
    public String toString() {
        return "CSClient[" + userName + "]";
    }
}
