/*
 * Compares runtime and cluster manager version strings with Maven's ComparableVersion, after first
 * reducing some version formats to a plain dotted version.
 */
package com.wellerix.migration.cma.master.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;

public class RuntimeUtils {

	private RuntimeUtils() {
	}

	/**
	 * Captures the digits of a ".p<digits>." segment; the greedy leading .* makes it the last such
	 * segment in the string.
	 */
	private static final Pattern cdpVersionPattern = Pattern.compile(".*\\.p(\\d++)\\..*");

	public static boolean isSourceRuntimeVersionLessThanUpgradeTo(String sourceRuntimeVersion, String upgradeToVersion, String serverType) {
		String sourceRTVersion = sourceRuntimeVersion;
		// For this server type, a version such as 7.1.9-1.x7.1.9.p1000.123 becomes 7.1.9.1000: the
		// text before the first '-' plus the hotfix number. Strings that do not match are compared
		// as given.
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
		return new ComparableVersion(sourceRTVersion).compareTo(new ComparableVersion(upgradeToVersion)) < 0;
	}

	public static boolean isSourceCMVersionLessThanUpgradeTo(String sourceCMVersion, String upgradeToCMVersion) {
		// Drops everything from the first '-' of the target, so 7.11.3-h1-123 is compared as
		// 7.11.3.
		String[] versionSplits = upgradeToCMVersion.split("-");
		String targetVersion = versionSplits[0];
		return new ComparableVersion(sourceCMVersion).compareTo(new ComparableVersion(targetVersion)) < 0;
	}

	public static boolean isTargetRuntimeVersionGreaterThanOrEqual(String targetRuntimeVersion, String targetVersion) {
		return new ComparableVersion(targetRuntimeVersion).compareTo(new ComparableVersion(targetVersion)) >= 0;
	}

	public static boolean isSourceRuntimeVersionGreaterOrEqualTo(String sourceRuntimeVersion, String upgradeToVersion, String serverType) {
		String sourceRTVersion = sourceRuntimeVersion;
		// Uses the same reduction as the less-than check, so for equal inputs the two methods
		// always give opposite answers.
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
		return new ComparableVersion(sourceRTVersion).compareTo(new ComparableVersion(upgradeToVersion)) >= 0;
	}

}
