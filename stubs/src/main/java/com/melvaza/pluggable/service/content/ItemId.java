// Stand-in for the platform type com.melvaza.pluggable.service.content.ItemId: names an item of a provider: provider code, item type and id.
package com.melvaza.pluggable.service.content;

import com.melvaza.pluggable.service.Code;

public class ItemId {

    private final Code code;
    private final String type;
    private final String id;

    public ItemId(Code code, String type, String id) {
        this.code = code;
        this.type = type;
        this.id = id;
    }

    public Code getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
