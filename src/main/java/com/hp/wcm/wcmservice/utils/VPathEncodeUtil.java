/*
 * Turns vpath strings into URL-safe Base64 text built from their UTF-8 bytes, and back again, so
 * decode(encode(s)) returns s.
 */
package com.hp.wcm.wcmservice.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public final class VPathEncodeUtil {

    private VPathEncodeUtil() {
        }


    /**
     * The URL-safe alphabet uses - and _ and leaves out padding.
     */
    public static String encode(String vPath) {
        return new String(Base64.encodeBase64URLSafe(vPath.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    public static String decode(String encodedVPath) {
        return new String(Base64.decodeBase64(encodedVPath.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
