/*
 * Builds parcel repository URLs and version strings from a target version and a full version
 * string. The runtime repository URL combines the first three parts of the target version with a
 * hotfix number taken from whichever full version string carries a .pNN. part.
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
  public static final String CLDR_RUNTIME_PARCEL_REPO_URL="https://archive.wellerix.com/p/cdh7/%s/parcels/";
  public static final String GPLEXTRAS_PARCEL_REPO_URL="https://archive.wellerix.com/p/gplextras7/%s/parcels/";
  /**
   * Greedy leading .* makes find pick the last .p<digits>. segment, so 1.2.p3.p4.x yields 4.
   */
  private static final Pattern pattern = Pattern.compile(".*\\.p(\\d++)\\..*");
  private static final Pattern runtimeVersionPattern = Pattern.compile("cdh([\\d]+\\.[\\d]+\\.[\\d]+)");

  public static String getCldrRuntimeParcelRepoUrl(TargetVersion targetVersion, String fullVersion) {
    List<String> digits = new ArrayList<>(Arrays.asList(targetVersion.getVersion().split("\\.")));
    if (digits.size()==4) {
      digits.remove(3);
    }
    digits.add(getHotfixDigits(targetVersion, fullVersion));
    return String.format(CLDR_RUNTIME_PARCEL_REPO_URL, digits.stream().collect(Collectors.joining(".")));
  }

  private static String getHotfixDigits(TargetVersion targetVersion, String fullVersion ){
    // The argument is tried first, then the target's own full version; both matchers are built
    // before either is searched.
    List<Matcher> matchers = Arrays.asList(pattern.matcher(fullVersion), pattern.matcher(targetVersion.getFullVersion()));
    for (Matcher m : matchers) {
      if (m.find()) {
          return m.group(1);
      }
    }
    // Without any .pNN. part the hotfix becomes 0, as in 7.1.7.0.
    return "0";
  }

  public static String getGplextrasParcelRepoUrl(TargetVersion targetVersion) {
    return String.format(GPLEXTRAS_PARCEL_REPO_URL, targetVersion.getProductVersion());
  }

  public static String getGplextrasParcelVersion(TargetVersion targetVersion) {
    return ParcelUtils.getGplextrasParcelVersion(targetVersion.getFullVersion());
  }

  public static String getGplextrasParcelVersion(String fullVersion) {
    return fullVersion.replace("cdh","gplextras");
  }

  public static String getRuntimeVersion(String fullVersion) {
    Matcher matcher = runtimeVersionPattern.matcher(fullVersion);
    if (matcher.find()) {
      return matcher.group(1);
    }
    // Returns an empty string, never null, when no three-part version follows the prefix.
    return "";
  }
}
