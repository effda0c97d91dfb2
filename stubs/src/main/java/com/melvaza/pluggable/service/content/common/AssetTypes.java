// Stand-in for the platform type com.melvaza.pluggable.service.content.common.AssetTypes: the kinds of provider items.
package com.melvaza.pluggable.service.content.common;

public enum AssetTypes {

    FOLDER("folder"),
    ASSET("asset");

    private final String code;

    AssetTypes(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
