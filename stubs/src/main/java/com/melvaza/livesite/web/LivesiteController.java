// Stand-in for the platform type com.melvaza.livesite.web.LivesiteController: writes JSON answers of the site authoring screens to the response.
package com.melvaza.livesite.web;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class LivesiteController {

    /** A JSON answer not yet written. */
    public static class JsonResponse {

        private final JSONObject json;

        JsonResponse(JSONObject json) {
            this.json = json;
        }

        public String toJson() {
            return json.toString();
        }
    }

    private static final LivesiteController INSTANCE = new LivesiteController();

    public static LivesiteController getInstance() {
        return INSTANCE;
    }

    public JsonResponse getJsonResponse(HttpServletRequest request, Map<?, ?> values) {
        return new JsonResponse(values == null ? new JSONObject() : new JSONObject(values));
    }

    /** Writes the map as a JSON object; returns null, as the response is written. */
    public String jsonResponse(HttpServletRequest request, HttpServletResponse response, Map<?, ?> values)
            throws IOException {
        write(response, getJsonResponse(request, values));
        return null;
    }

    /** Writes the data under the key, beside the other values; returns null, as the response is written. */
    public String jsonResponse(HttpServletRequest request, HttpServletResponse response, String key, Object data,
            Map<?, ?> values) throws IOException {
        JSONObject json = values == null ? new JSONObject() : new JSONObject(values);
        json.put(key, data == null ? JSONObject.NULL : JSONObject.wrap(data));
        write(response, new JsonResponse(json));
        return null;
    }

    private static void write(HttpServletResponse response, JsonResponse json) throws IOException {
        if (response.getContentType() == null) {
            response.setContentType("application/json; charset=UTF-8");
        }
        response.getWriter().write(json.toJson());
        response.getWriter().flush();
    }
}
