/*
 * Generates random alphanumeric strings of a given length through commons-lang, with a
 * sixteen-character shortcut.
 */
package com.wellerix.migration.cma.commons.utils;

import org.apache.commons.lang3.RandomStringUtils;

public class PasswordUtils {
  public static String genSalt16() {
    return genSalt(16);
  }

  public static String genSalt(int size) {
    return RandomStringUtils.randomAlphanumeric(size);
  }
}
