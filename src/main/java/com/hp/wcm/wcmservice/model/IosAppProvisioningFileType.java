package com.hp.wcm.wcmservice.model;

/**
 * Provisioning profiles of an iOS app: the main app's, the document provider extension's and
 * the document file provider extension's. The names are used as request values and in key
 * names, so they stay lower case.
 */
public enum IosAppProvisioningFileType {
    /**
     * Renaming a constant changes request values and key names; keep them lower case.
     */
    main, doc, docfile
}
