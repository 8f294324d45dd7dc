package com.wellerix.migration.cma.agent.core.hive.commands;

import com.wellerix.utils.hms.mirror.domain.PlatformType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class RuntimeVersionConverter {

    /**
     * Accepts major.minor with an optional .patch. An optional suffix may follow, and only the
     * single digit after ".p" is captured as the service pack. For example, "7.1.9-x.p1000.y"
     * gives 7, 1, 9 and service pack 1, and a release's own parcel "7.1.9-1.cdh7.1.9.p0.44702451"
     * service pack 0.
     */
    private static final Pattern RUNTIME_VERSION_PATTERN = Pattern.compile(
        "^(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:-.+\\.p(\\d)(?:\\d{3})?\\..*)?$"
    );

    public static String toPlatformType(String runtimeVersion) {
        Matcher matcher = RUNTIME_VERSION_PATTERN.matcher(runtimeVersion);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Unable to parse runtime version: " + runtimeVersion);
        }

        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        // A missing patch counts as 0. The service pack stays null when there is no suffix.
        int patch = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
        Integer servicePack = matcher.group(4) != null ? Integer.parseInt(matcher.group(4)) : null;

        if (major == 7) {
            if (minor == 0) {
                return PlatformType.CDP7_0.name();
            }
            if (minor == 1) {
                // Only 7.1.9 with service pack 1 or more maps to SP1. Plain "7.1.9" maps to
                // CDP7_1.
                if (patch == 9 && servicePack != null && servicePack >= 1) {
                    return PlatformType.CDP7_1_9_SP1.name();
                }
                return PlatformType.CDP7_1.name();
            }
            if (minor == 2) {
                return PlatformType.CDP7_2.name();
            }
            if (minor == 3) {
                return PlatformType.CDP7_3.name();
            }
        }
        // Reached for any major other than 7, or for 7.x with a minor above 3.
        throw new IllegalArgumentException("Unsupported runtime version: " + runtimeVersion);
    }


}
