// Stand-in for the platform type com.melvaza.livesite.taxonomy.viewhelper.JSONDataProducer: turns taxonomy categories into the JSON the category picker reads.
package com.melvaza.livesite.taxonomy.viewhelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONDataProducer {

    private JSONDataProducer() {
    }

    /** The previously chosen categories, each with the tags recorded for it. */
    public static String produceJSONForPrevSelections(List<?> categories, Map<?, ?> taggedCategories) {
        JSONArray items = new JSONArray();
        for (Object category : categories) {
            JSONObject item = toJSON(category);
            Object uid = item.opt("uid");
            if (uid != null && taggedCategories != null && taggedCategories.containsKey(uid)) {
                item.put("tagged", JSONObject.wrap(taggedCategories.get(uid)));
            }
            items.put(item);
        }
        return new JSONObject().put("categories", items).toString();
    }

    /** The children of a category as grid rows under the given root key. */
    public static String produceGridData(List<?> categories, String parentUid, String root) {
        JSONArray rows = new JSONArray();
        for (Object category : categories) {
            rows.put(toJSON(category));
        }
        JSONObject grid = new JSONObject();
        grid.put("parentUid", parentUid == null ? JSONObject.NULL : parentUid);
        grid.put("totalCount", rows.length());
        grid.put("rows", rows);
        return new JSONObject().put(root, grid).toString();
    }

    public static String produceGridErrorData(String errorCode, String root) {
        JSONObject error = new JSONObject();
        error.put("error", errorCode);
        error.put("totalCount", 0);
        error.put("rows", new JSONArray());
        return new JSONObject().put(root, error).toString();
    }

    private static JSONObject toJSON(Object category) {
        if (category instanceof Map) {
            return new JSONObject((Map<?, ?>) category);
        }
        JSONObject item = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : PropertyUtils.describe(category).entrySet()) {
                if (!"class".equals(e.getKey())) {
                    item.put(e.getKey(), JSONObject.wrap(e.getValue()));
                }
            }
        } catch (Exception ex) {
            item.put("name", String.valueOf(category));
        }
        if (item.length() == 0) {
            item.put("name", String.valueOf(category));
        }
        return item;
    }
}
