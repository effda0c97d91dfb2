// Stand-in for the platform type com.melvaza.livesite.taxonomy.viewhelper.Util: small helpers of the taxonomy views.
package com.melvaza.livesite.taxonomy.viewhelper;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public final class Util {

    private Util() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(List<?> values) {
        return values == null || values.isEmpty();
    }

    /** Writes the JSON text as the response body. */
    public static void outputHttpJSONResponse(HttpServletResponse response, String json) throws IOException {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json);
        response.getWriter().flush();
    }
}
