/*
 * Builds a string of the requested length by drawing each character independently from 62 digits
 * and letters with one shared SecureRandom.
 */
package com.cylara.utils;

import java.security.SecureRandom;

/** Random strings (nonces). */
public final class RandomString {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate(int len) {
        // len must not be negative; 0 gives an empty string.
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
