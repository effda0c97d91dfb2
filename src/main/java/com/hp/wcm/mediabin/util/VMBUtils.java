package com.hp.wcm.mediabin.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for links to the MediaBin server.
 */
public final class VMBUtils {

    /** The service's own endpoint that fetches a MediaBin path for the client (see MediaBinController). */
    private static final String REDIRECT_ENDPOINT = "vmbRedirect?target=";

    private VMBUtils() {
    }

    /**
     * Turns a MediaBin server URL into a link to the vmbRedirect endpoint, which sits beside the
     * other MediaBin endpoints, so the browser gets the content through this service and its
     * MediaBin session. Only the path of the URL is kept, for example
     * "http://mb/MediaBin/Preview/1" gives "vmbRedirect?target=%2FMediaBin%2FPreview%2F1".
     */
    public static String getRedirectURL(String url) {
        // Null or empty is returned unchanged, not turned into a link.
        if (url == null || url.isEmpty()) {
            return url;
        }
        String path = url;
        try {
            URI uri = new URI(url);
            if (uri.getRawPath() != null && uri.isAbsolute()) {
                path = uri.getRawPath();
            }
        } catch (URISyntaxException e) {
            // An unparsable URL is encoded whole as the target.
            path = url;
        }
        try {
            return REDIRECT_ENDPOINT + URLEncoder.encode(path, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every JVM, so this branch is not reached.
            return REDIRECT_ENDPOINT + path;
        }
    }
}
