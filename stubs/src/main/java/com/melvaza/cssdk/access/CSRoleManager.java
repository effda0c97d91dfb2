// Stand-in for the platform type com.melvaza.cssdk.access.CSRoleManager: the roles of the setting wcm.roles and the
// permission entries that pair a principal with a role.
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

import java.util.ArrayList;
import java.util.List;

public class CSRoleManager {

    public CSRole[] getAllRoles() throws CSException {
        List<CSRole> roles = new ArrayList<CSRole>();
        for (String name : System.getProperty("wcm.roles", "author,editor,reviewer,admin").split(",")) {
            if (!name.trim().isEmpty()) {
                roles.add(new CSRole(name.trim()));
            }
        }
        return roles.toArray(new CSRole[0]);
    }

    /** The role of that name, or null when there is none. */
    public CSRole lookupRole(String name) throws CSException {
        for (CSRole role : getAllRoles()) {
            if (role.getName().equals(name)) {
                return role;
            }
        }
        return null;
    }

    public CSPermissionEntry createPermissionEntry(CSPrincipal principal, CSRole role, int flags) throws CSException {
        return new CSPermissionEntry(principal, role, flags);
    }
}
