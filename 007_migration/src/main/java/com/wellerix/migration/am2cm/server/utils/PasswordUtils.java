/*
 * Generates random salts made only of letters and digits, drawing from one shared SecureRandom;
 * genSalt16 fixes the length at 16.
 */
package com.wellerix.migration.am2cm.server.utils;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

public class PasswordUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String genSalt16() {

        return genSalt(16);
    }

    public static String genSalt(int size) {

        return RandomStringUtils.random(size, 0, 0, true, true, null, RANDOM);
    }

}
