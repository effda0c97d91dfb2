package com.hp.wcm.wcmservice.model;

/**
 * An asset type of a category, as offered to choose from.
 */
public class AssetType {

    private String name;

    /**
     * @param name the type name
     */
    public AssetType(String name) {
        // There is no setter and no no-argument constructor, so the name is fixed once built.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
