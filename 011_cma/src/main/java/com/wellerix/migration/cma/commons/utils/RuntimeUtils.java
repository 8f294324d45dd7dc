/*
 * Compares source, target and upgrade version strings using Maven ComparableVersion ordering. For
 * server type "CDP_PVC", a source runtime version with a ".pN." hotfix segment is first reduced to
 * the text before its first hyphen plus ".N", so the hotfix number takes part in the comparison.
 */
package com.wellerix.migration.cma.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Utility class for Runtime related methods
 *
 */

public class RuntimeUtils {
  /**
   * Group 1 holds the hotfix digits; "7.1.7-1.cdh7.1.7.p1000.12345" yields "1000".
   */
  private static final Pattern cdpVersionPattern = Pattern.compile(".*\\.p(\\d++)\\..*");

  public static boolean isSourceRuntimeVersionLessThanUpgradeTo(final String sourceRuntimeVersion, final String upgradeToVersion, final String serverType) {
    String sourceRTVersion = sourceRuntimeVersion;
    if (StringUtils.equals(serverType, "CDP_PVC")) {
      Matcher matcher = cdpVersionPattern.matcher(sourceRuntimeVersion);
      // matches() needs the whole string, but the leading and trailing .* make this the same as
      // finding ".pN." anywhere.
      if (matcher.matches()) {
        String hotfixNumber = matcher.group(1);
        String[] result = sourceRuntimeVersion.split("-");
        if (result.length > 0){
          // "7.1.7-1.cdh7.1.7.p1000.12345" becomes "7.1.7.1000", which sorts above "7.1.7" and
          // below "7.1.7.2000".
          sourceRTVersion =  result[0] + "." + hotfixNumber;
        }
      }
    }
      return new ComparableVersion(sourceRTVersion).compareTo(new ComparableVersion(upgradeToVersion)) < 0;
  }

  public static boolean isSourceCMVersionLessThanUpgradeTo(final String sourceCMVersion, final String upgradeToCMVersion) {
    // Only the target is cut at its first hyphen, so "7.11.3-h2-12345" compares as "7.11.3"; the
    // source is used as given.
    String[] versionSplits = upgradeToCMVersion.split("-");
    String targetVersion = versionSplits[0];
    return new ComparableVersion(sourceCMVersion).compareTo(new ComparableVersion(targetVersion)) < 0;
  }

  public static boolean isTargetRuntimeVersionGreaterThanOrEqual(String targetRuntimeVersion, String targetVersion) {
    // Compares the raw strings, with no hotfix normalization.
    return new ComparableVersion(targetRuntimeVersion).compareTo(new ComparableVersion(targetVersion)) >= 0;
  }

  public static boolean isSourceRuntimeVersionGreaterOrEqualTo(final String sourceRuntimeVersion,
      final String upgradeToVersion, final String serverType) {
    String sourceRTVersion = sourceRuntimeVersion;
    if (StringUtils.equals(serverType, "CDP_PVC")) {
      Matcher matcher = cdpVersionPattern.matcher(sourceRuntimeVersion);
      if (matcher.matches()) {
        String hotfixNumber = matcher.group(1);
        String[] result = sourceRuntimeVersion.split("-");
        if (result.length > 0){
          sourceRTVersion =  result[0] + "." + hotfixNumber;
        }
      }
    }
    // Same normalization as the less-than check, so for equal arguments this always returns the
    // opposite result.
    return new ComparableVersion(sourceRTVersion).compareTo(new ComparableVersion(upgradeToVersion)) >= 0;
  }
}
