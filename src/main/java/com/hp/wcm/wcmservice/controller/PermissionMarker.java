package com.hp.wcm.wcmservice.controller;

/**
 * Marker interface for controllers that are subject to the permission
 * handling.
 */
public interface PermissionMarker {
    // NOP
}
