/*
 * Generates random alphanumeric strings of a requested length.
 */
package com.wellerix.migration.cma.master.commons.utils;

import org.apache.commons.text.RandomStringGenerator;

public class PasswordUtils {

    private PasswordUtils() {
    }

    /**
     * Draws code points 48 to 122 and keeps only letters or digits, so the output uses 0-9, A-Z
     * and a-z.
     */
    private static final RandomStringGenerator RANDOM_STRING_GENERATOR = new RandomStringGenerator.Builder()
            .withinRange(48, 122)
            .filteredBy(Character::isLetterOrDigit)
            .build();

    public static String genSalt16() {
        return genSalt(16);
    }

    public static String genSalt(int size) {
        return RANDOM_STRING_GENERATOR.generate(size);
    }

}
