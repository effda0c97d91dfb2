// Stand-in for the platform type com.melvaza.authentication.service.LoginParameterEncoding: turns a form-encoded login parameter back into its text.
package com.melvaza.authentication.service;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class LoginParameterEncoding {

    private LoginParameterEncoding() {
    }

    /** Undoes the URL form encoding of a login parameter; null stays null. */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
