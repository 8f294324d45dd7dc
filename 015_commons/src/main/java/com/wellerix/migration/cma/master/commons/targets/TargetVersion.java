/*
 * Immutable description of one version a transition can target: cluster type, several version
 * strings, repository locations, supported transition types, default flag and minimum source
 * runtime versions. It is built through Lombok's SuperBuilder, so subclasses can extend the
 * builder.
 */
package com.wellerix.migration.cma.master.commons.targets;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.StringUtils;

@SuperBuilder
@Getter
public class TargetVersion {
    public static final int VERSION_DIGIT_NUM = 4;
    private final ClusterTypeId type;

    private final String version;

    private final String versionToDisplay;

    private final String fullVersion;

    private final String gplVersion;

    private final String clusterManagerVersion;

    private final String clusterManagerRepoBaseUrl;

    private final String clusterRepoUrl;

    private final TransitionTypes transitionTypes[];

    private final boolean isDefault;

    private final List<String> minSourceRuntimeVersions;

    /**
     * Pads version with zero parts up to four dot-separated parts, e.g. 7.1 becomes 7.1.0.0. A
     * four-part version comes back unchanged, and one with more than four parts is re-joined
     * without padding because the loop never runs.
     */
    public String getProductVersion() {
        List<String> digits = new ArrayList<>(Arrays.asList(version.split("\\.")));
        if (digits.size() == VERSION_DIGIT_NUM) {
            return version;
        }

        for (int i = digits.size() ; i < VERSION_DIGIT_NUM ; i++) {
            digits.add("0");
        }

        return StringUtils.join(digits, ".");
    }
}
