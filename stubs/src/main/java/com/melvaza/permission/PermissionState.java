// Stand-in for the platform type com.melvaza.permission.PermissionState: the answer of a permission check.
package com.melvaza.permission;

public enum PermissionState {
    ALLOWED, NEVER_ALLOWED, NOT_APPLICABLE
}
