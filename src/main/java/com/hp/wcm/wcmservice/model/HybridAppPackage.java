package com.hp.wcm.wcmservice.model;

/**
 * A built package of a hybrid app, as listed with the app: the asset properties of the package
 * file plus the start page (external URL) the app opens.
 */
public class HybridAppPackage extends AbstractAsset {

    /**
     * External URL the app opens first; null until set.
     */
    private String startPage;

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }
}
