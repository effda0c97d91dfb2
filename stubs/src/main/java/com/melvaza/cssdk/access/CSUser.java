// Stand-in for the platform type com.melvaza.cssdk.access.CSUser: a store user (the stand-in's users are not OS accounts).
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;

import java.util.ArrayList;
import java.util.List;

public class CSUser extends CSPrincipal {

    public CSUser(String name) {
        super(name);
    }

    public String getDisplayName() {
        return getName();
    }

    public String getNormalizedName() throws CSException {
        return getName();
    }

    /** The name without a domain part (domain\\user). */
    public String getShortName() {
        String name = getName();
        return name.substring(name.lastIndexOf('\\') + 1);
    }

    /** The mail address set by the setting wcm.user.&lt;name&gt;.email, if any. */
    public String getEmailAddress() {
        return System.getProperty("wcm.user." + getName() + ".email");
    }

    /** The default user, or the one the setting wcm.master.user names. */
    public boolean isMaster() {
        return getName().equals("admin") || getName().equals(System.getProperty("wcm.master.user"));
    }

    public boolean isNonOSUser() {
        return true;
    }

    public CSIterator getParentGroups(boolean recursive) throws CSException {
        List<CSGroup> groups = new ArrayList<CSGroup>();
        for (CSGroup group : CSPrincipalManager.groups()) {
            if (group.hasMember(this)) {
                groups.add(group);
            }
        }
        return new CSIterator(groups, 0, -1);
    }

    /** The roles that the permission entries of the node's branch give this user. */
    public CSRole[] getRoles(CSNode node) throws CSException {
        CSBranch branch = node instanceof CSBranch ? (CSBranch) node
            : node instanceof CSFile ? ((CSFile) node).getArea().getBranch() : null;
        return branch == null ? new CSRole[0] : branch.getRoles(this);
    }
}
