/*
 * Builds parcel repository URLs and parcel version strings from target version data. The runtime
 * URL takes the target's dotted version, drops the element at index 3 when the digit count equals
 * TargetVersion.VERSION_DIGIT_NUM, and appends a hotfix number. That number comes from the given
 * full version or, failing that, the target's full version, and defaults to 0.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.targets.TargetVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ParcelUtils {

  public static final String CLDR_RUNTIME_PARCEL_REPO_URL = "https://archive.wellerix.com/p/cdh7/%s/parcels/";
  public static final String GPLEXTRAS_PARCEL_REPO_URL = "https://archive.wellerix.com/p/gplextras7/%s/parcels/";

  /**
   * Captures the digits of a ".pN." segment anywhere in the string; for
   * "7.1.7-1.cdh7.1.7.p1000.12345" the group is "1000".
   */
  private static final Pattern pattern = Pattern.compile(".*\\.p(\\d++)\\..*");

  /**
   * Takes the three-part number after "cdh"; "cdh7.1.9" yields "7.1.9".
   */
  private static final Pattern runtimeVersionPattern = Pattern.compile("cdh([\\d]+\\.[\\d]+\\.[\\d]+)");

  public static String getCldrRuntimeParcelRepoUrl(final TargetVersion targetVersion, final String fullVersion) {
    List<String> digits = new ArrayList<>(Arrays.asList(targetVersion.getVersion().split("\\.")));
    // removing the hotfix number, it will be concatenated later on
    if (digits.size() == TargetVersion.VERSION_DIGIT_NUM) {
      digits.remove(3);
    }
    // For digits [7, 1, 9] and hotfix "1000", the formatted path segment becomes "7.1.9.1000".
    digits.add(getHotfixDigits(targetVersion, fullVersion));

    return CLDR_RUNTIME_PARCEL_REPO_URL.formatted(digits.stream().collect(Collectors.joining(".")));
  }

  private static String getHotfixDigits(final TargetVersion targetVersion, final String fullVersion){
    // The caller's full version is tried first, and the target's full version only when the first
    // has no ".pN." segment.
    List<Matcher> matchers = Arrays.asList(pattern.matcher(fullVersion), pattern.matcher(targetVersion.getFullVersion()));

    for (Matcher m : matchers) {
      if (m.find()) {
        return m.group(1);
      }
    }
    return "0";
  }

  public static String getGplextrasParcelRepoUrl(final TargetVersion targetVersion) {
    return GPLEXTRAS_PARCEL_REPO_URL.formatted(targetVersion.getProductVersion());
  }

  public static String getGplextrasParcelVersion(final TargetVersion targetVersion) {
    return getGplextrasParcelVersion(targetVersion.getFullVersion());
  }

  public static String getGplextrasParcelVersion(final String fullVersion) {
    // Every occurrence of "cdh" is replaced, not only the first.
    return fullVersion.replace("cdh", "gplextras");
  }

  public static String getRuntimeVersion(final String fullVersion) {
    var matcher = runtimeVersionPattern.matcher(fullVersion);
    if (matcher.find()) {
      return matcher.group(1);
    }

    // Returns an empty string, not null, when no cdh version is found.
    return "";
  }
}
