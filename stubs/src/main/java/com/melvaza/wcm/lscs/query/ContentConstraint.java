// Stand-in for the platform type com.melvaza.wcm.lscs.query.ContentConstraint: words or "phrases" that a file's text must hold.
package com.melvaza.wcm.lscs.query;

import org.json.JSONObject;

public class ContentConstraint extends Constraint {

    private final String content;

    public ContentConstraint(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("content", content != null ? content : JSONObject.NULL);
        return json;
    }
}
