/*
 * Immutable description of a target version, built through a SuperBuilder. It holds version
 * strings, repository URLs, supported transition types, a default flag and minimum source runtime
 * versions.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;
import org.apache.commons.lang3.StringUtils;

@Getter
@SuperBuilder
public class TargetVersion {

    public final static int VERSION_DIGIT_NUM = 4;

    private final String version;
    private final String versionToDisplay;
    private final String fullVersion;
    private final String gplVersion;
    private final String clusterManagerVersion;
    private final String clusterManagerRepoBaseUrl;
    private final String clusterRepoUrl;
    private final TransitionTypes[] transitionTypes;
    private final boolean isDefault;
    private final List<String> minSourceRuntimeVersions;

    public String getProductVersion() {
        // Splits the version on dots and pads it with "0" parts up to four parts, so 7.1 becomes
        // 7.1.0.0. A version with four parts is returned as is, and one with more parts is
        // rejoined unchanged. The version must be non-null.
        List<String> digits = new ArrayList<String>(Arrays.asList(this.version.split("\\.")));

        if (digits.size() == VERSION_DIGIT_NUM) {
            return this.version;
        }

        for (int i = digits.size(); i < VERSION_DIGIT_NUM; i++) {
            digits.add("0");
        }

        return StringUtils.join(digits, ".");
    }
}
