// Stand-in for the platform type com.melvaza.support.service.util.VPathEncodeUtil: vpath ids, the same encoding as the project's own VPathEncodeUtil.
package com.melvaza.support.service.util;

public final class VPathEncodeUtil {

    private VPathEncodeUtil() {
    }

    public static String decode(String encoded) {
        return com.hp.wcm.wcmservice.utils.VPathEncodeUtil.decode(encoded);
    }
}
