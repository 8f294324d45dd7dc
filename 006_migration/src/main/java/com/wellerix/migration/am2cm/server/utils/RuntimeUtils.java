/*
 * Compares runtime version strings using Maven's ComparableVersion ordering. For the CDP_PVC
 * server type, the source version is first rewritten so that a hotfix number embedded as
 * ".p<digits>." becomes a trailing version segment.
 */
package com.wellerix.migration.am2cm.server.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;

public class RuntimeUtils {

    private static final Pattern cdpVersionPattern = Pattern.compile(".*\\.p(\\d++)\\..*");

    public static boolean isSourceRuntimeVersionLessThanUpgradeTo(String sourceRuntimeVersion, String upgradeToVersion, String serverType) {
        String sourceRTVersion = sourceRuntimeVersion;
        String upgradeToRTVersion = upgradeToVersion;
        if (StringUtils.equals(serverType, "CDP_PVC")) {
            Matcher matcher = cdpVersionPattern.matcher(sourceRuntimeVersion);
            if (matcher.matches()) {
                String hotfixNumber = matcher.group(1);
                String[] result = sourceRuntimeVersion.split("-");
                if (result.length > 0) {
                    sourceRTVersion = result[0] + "." + hotfixNumber;
                }
            }
        }
        return new ComparableVersion(sourceRTVersion).compareTo(new ComparableVersion(upgradeToRTVersion)) < 0;
    }

    /**
     * Equal versions satisfy this check.
     */
    public static boolean isTargetRuntimeVersionGreaterThanOrEqual(String targetRuntimeVersion, String targetVersion) {
        return new ComparableVersion(targetRuntimeVersion).compareTo(new ComparableVersion(targetVersion)) >= 0;
    }
}
