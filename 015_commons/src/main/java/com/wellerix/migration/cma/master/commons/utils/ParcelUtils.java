/*
 * Derives parcel repository URLs and parcel version strings from a target version and from full
 * runtime version strings. Hotfix digits come from a .pN. segment in the given full version, then
 * from the target's own full version, and default to 0.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.targets.TargetVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ParcelUtils {
    // Full parcel runtime version includes the replaceable revision digit (.pN.), e.g.: cdh7.1.9.1.p9.18934502
    // PVC runtime parcel version doesn't include the replaceable revision digit (.p0.), e.g.: cdh7.1.9.1.18934502

    public static final String CLDR_RUNTIME_PARCEL_REPO_URL = "https://archive.wellerix.com/p/cdh7/%s/parcels/";
    public static final String GPLEXTRAS_PARCEL_REPO_URL = "https://archive.wellerix.com/p/gplextras7/%s/parcels/";
    /**
     * Captures the digits between .p and the next dot: cdh7.1.9.1.p9.18934502 yields 9.
     */
    private static final Pattern pattern = Pattern.compile(".*\\.p(\\d++)\\..*");
    /**
     * Captures the first three dotted numbers after cdh: cdh7.1.9.1.p9.18934502 yields 7.1.9.
     */
    private static final Pattern runtimeVersionPattern = Pattern.compile("cdh([\\d]+\\.[\\d]+\\.[\\d]+)");

    private ParcelUtils() {
    }

    /**
     * Splits the target version on dots and drops the fourth part when the count equals
     * VERSION_DIGIT_NUM. It then appends the hotfix digits and fills the dot-joined result into
     * the runtime URL template.
     */
    public static String getCldrRuntimeParcelRepoUrl(TargetVersion targetVersion, String fullVersion) {
        List<String> digits = new ArrayList<>(Arrays.asList(targetVersion.getVersion().split("\\.")));
        if (digits.size() == TargetVersion.VERSION_DIGIT_NUM) {
            digits.remove(3);
        }
        digits.add(getHotfixDigits(targetVersion, fullVersion));

        return CLDR_RUNTIME_PARCEL_REPO_URL.formatted(digits.stream().collect(Collectors.joining(".")));
    }

    private static String getHotfixDigits(TargetVersion targetVersion, String fullVersion) {
        var matchers = Arrays.asList(
                pattern.matcher(fullVersion),
                pattern.matcher(targetVersion.getFullVersion())
        );

        for (Matcher m : matchers) {
            if (m.find()) {
                return m.group(1);
            }
        }

        return "0";
    }

    public static String getGplextrasParcelRepoUrl(TargetVersion targetVersion) {
        return GPLEXTRAS_PARCEL_REPO_URL.formatted(targetVersion.getProductVersion());
    }

    public static String getGplextrasParcelVersion(TargetVersion targetVersion) {
        return getGplextrasParcelVersion(targetVersion.getFullVersion());
    }

    /**
     * String.replace swaps every cdh occurrence, so cdh7.1.9.1.p9.18934502 becomes
     * gplextras7.1.9.1.p9.18934502.
     */
    public static String getGplextrasParcelVersion(String fullVersion) {
        return fullVersion.replace("cdh", "gplextras");
    }

    public static String getRuntimeVersion(String fullVersion) {
        var matcher = runtimeVersionPattern.matcher(fullVersion);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return StringUtils.EMPTY;
    }
}
