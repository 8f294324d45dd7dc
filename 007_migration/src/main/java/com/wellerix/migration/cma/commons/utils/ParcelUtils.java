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
     * Group 1 holds the digits between ".p" and the next dot, so "x.p74.y" yields "74". The
     * possessive quantifier keeps the digits from being backtracked into.
     */
    private static final Pattern pattern = Pattern.compile(".*\\.p(\\d++)\\..*");

    /**
     * Computes the url of the parcel repository for the runtime parcel. Version
     * of the parcel is based on the {@link com.wellerix.migration.cma.commons.targets.TargetVersion} along
     * with the hotfix digits taken from {@code fullVersion}, or from the full version of the target
     * version if {@code fullVersion} has none.
     *
     * @param targetVersion used to get the first three digits of the version
     * @param fullVersion full version that may contain the hotfix digits.
     * @return computed parcel repository url.
     */
    public static String getCldrRuntimeParcelRepoUrl(TargetVersion targetVersion, String fullVersion) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, so the
        // remove and add below would throw UnsupportedOperationException.
        List<String> clouderaRuntimeTargetVersionWithHotfix = new ArrayList<>(Arrays.asList(targetVersion.getVersion().split("\\.")));
        if (clouderaRuntimeTargetVersionWithHotfix.size() == 4) {
            clouderaRuntimeTargetVersionWithHotfix.remove(3);
        }
        clouderaRuntimeTargetVersionWithHotfix.add(getHotfixDigits(targetVersion, fullVersion));
        return String.format(CLDR_RUNTIME_PARCEL_REPO_URL, clouderaRuntimeTargetVersionWithHotfix
                .stream()
                .collect(Collectors.joining(".")));
    }

    private static String getHotfixDigits(TargetVersion targetVersion, String fullVersion) {
        // The given fullVersion is tried first and the target's own full version second. The first
        // match wins, and "0" is returned when neither has a ".pN." segment.
        final List<Matcher> matchers = Arrays.asList(pattern.matcher(fullVersion), pattern.matcher(targetVersion.getFullVersion()));

        for (Matcher m : matchers) {
            if (m.find()) {
                return m.group(1);
            }
        }
        return "0";
    }

    public static String getGplextrasParcelRepoUrl(TargetVersion targetVersion) {
        return String.format(GPLEXTRAS_PARCEL_REPO_URL, targetVersion.getProductVersion());
    }

    public static String getGplextrasParcelVersion(TargetVersion targetVersion) {
        return getGplextrasParcelVersion(targetVersion.getFullVersion());
    }

    public static String getGplextrasParcelVersion(String fullVersion) {
        return fullVersion.replace("cdh", "gplextras");
    }
}
