/*
 * Holds one selectable target version with its display and repository details, the transition
 * types it applies to, whether it is the default, and the minimum source runtime versions. Lombok
 * generates the getters and a builder that subclasses can extend.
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
public class TargetVersion
{
    /**
     * Number of dot-separated parts that getProductVersion pads the version to.
     */
    public static final int VERSION_DIGIT_NUM = 4;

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

    public String getVersionToDisplay()
    {
        return versionToDisplay;
    }

    /**
     * CM expects the product_version to have a specific digit length. Currently it needs to be 4-digit long.
     * @return the version padded with zeros to 4 digits
     */
    public String getProductVersion()
    {
        // Splits on a literal dot, since the regex is escaped. The parts are copied into an
        // ArrayList because the list from Arrays.asList is fixed-size and cannot take the padding
        // zeros.
        var list = new ArrayList<String>(Arrays.asList(version.split("\\.")));

        // With exactly four parts, the string is returned as is. With more than four parts, the
        // loop below adds nothing and the join gives back the same text.
        if (list.size() == VERSION_DIGIT_NUM)
        {
            return version;
        }

        for (int i = list.size(); i < VERSION_DIGIT_NUM; i++)
        {
            list.add("0");
        }

        return StringUtils.join(list, ".");
    }

}
