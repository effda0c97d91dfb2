// Stand-in for the platform type com.melvaza.cssdk.access.CSPermissionEntry: a principal holding a role (on a branch).
package com.melvaza.cssdk.access;

public class CSPermissionEntry {

    private final CSPrincipal principal;
    private final CSRole role;
    private final int flags;

    CSPermissionEntry(CSPrincipal principal, CSRole role, int flags) {
        this.principal = principal;
        this.role = role;
        this.flags = flags;
    }

    public CSPrincipal getPrincipal() {
        return principal;
    }

    public CSRole getRole() {
        return role;
    }

    /** True when the entry names the user or a group that holds the user. */
    public boolean appliesTo(CSUser user) {
        return principal.equals(user) || (principal instanceof CSGroup && ((CSGroup) principal).hasMember(user));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CSPermissionEntry && ((CSPermissionEntry) o).principal.equals(principal)
            && ((CSPermissionEntry) o).role.equals(role);
    }

    @Override
    public int hashCode() {
        return principal.hashCode() * 31 + role.hashCode();
    }

    @Override
    public String toString() {
        return principal + " as " + role + " (" + flags + ")";
    }
}
