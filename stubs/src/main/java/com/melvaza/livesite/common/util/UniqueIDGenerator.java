// Stand-in for the platform type com.melvaza.livesite.common.util.UniqueIDGenerator: random ids of a fixed length.
package com.melvaza.livesite.common.util;

import java.security.SecureRandom;

public final class UniqueIDGenerator {

    private static final char[] DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private UniqueIDGenerator() {
    }

    public static String newStringID10() {
        return newID(10);
    }

    public static String newStringID36() {
        return newID(36);
    }

    private static String newID(int length) {
        char[] id = new char[length];
        for (int i = 0; i < length; i++) {
            id[i] = DIGITS[RANDOM.nextInt(DIGITS.length)];
        }
        // Ids are used as element ids and file names, so they start with a letter.
        id[0] = DIGITS[10 + RANDOM.nextInt(DIGITS.length - 10)];
        return new String(id);
    }
}
