/*
 * Catalog of the supported target cluster versions, each entry holding a short version, a display
 * label, full and GPL-extras package version strings, and the transition types that may lead to
 * it. getTargetVersion finds an entry from its short version, and getProductVersion gives that
 * short version padded to four dot-separated parts.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import static com.wellerix.migration.am2cm.server.transitions.TransitionTypes.INPLACE_ONE_STAGE_UPGRADE;
import static com.wellerix.migration.am2cm.server.transitions.TransitionTypes.INPLACE_TWO_STAGE_UPGRADE;
import static com.wellerix.migration.am2cm.server.transitions.TransitionTypes.PUBLIC_CLOUD_MIGRATION;
import static com.wellerix.migration.am2cm.server.transitions.TransitionTypes.SAAS_MIGRATION;

import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum TargetVersion {

    /**
     * The six 7.1.x entries allow the in-place two-stage and one-stage upgrades, while the two
     * 7.2.x entries allow only the public cloud and SaaS migrations.
     */
    CDP_714("7.1.4",
            "CDP 7.1.4",
            "7.1.4-1.cdh7.1.4.p0.6300266",
            "7.1.4-1.gplextras7.1.4.p0.6300266",
            INPLACE_TWO_STAGE_UPGRADE, INPLACE_ONE_STAGE_UPGRADE),
    
    CDP_716("7.1.6",
            "CDP 7.1.6",
            "7.1.6-1.cdh7.1.6.p0.10506313",
            "7.1.6-1.gplextras7.1.6.p0.10506313",
            INPLACE_TWO_STAGE_UPGRADE, INPLACE_ONE_STAGE_UPGRADE),

    CDP_717("7.1.7",
            "CDP 7.1.7",
            "7.1.7-1.cdh7.1.7.p78.21656418",
            "7.1.7-1.gplextras7.1.7.p0.15945976",
            INPLACE_TWO_STAGE_UPGRADE, INPLACE_ONE_STAGE_UPGRADE),
    
    CDP_7171000("7.1.7.1000",
            "CDP 7.1.7.1000",
            "7.1.7-1.cdh7.1.7.p1000.24102687",
            "7.1.7-1.gplextras7.1.7.p1000.24102687",
            INPLACE_TWO_STAGE_UPGRADE, INPLACE_ONE_STAGE_UPGRADE),

    CDP_7172000("7.1.7.2000",
            "CDP 7.1.7.2000",
            "7.1.7-1.cdh7.1.7.p2000.31670012",
            "7.1.7-1.gplextras7.1.7.p2000.31670012",
            INPLACE_TWO_STAGE_UPGRADE, INPLACE_ONE_STAGE_UPGRADE),

    CDP_718("7.1.8",
            "CDP 7.1.8",
            "7.1.8-1.cdh7.1.8.p0.30990532",
            "7.1.8-1.gplextras7.1.8.p0.30990532",
            INPLACE_TWO_STAGE_UPGRADE, INPLACE_ONE_STAGE_UPGRADE),
    
    CDP_7214("7.2.14",
            "CDP 7.2.14",
            "7.2.14-1.cdh7.2.14.p0.22079220",
            "7.2.14-1.gplextras7.2.14.p0.22079220",
            PUBLIC_CLOUD_MIGRATION, SAAS_MIGRATION),

    CDP_7215("7.2.15",
            "CDP 7.2.15",
            "7.2.15-1.cdh7.2.15.p0.24142695",
            "7.2.15-1.gplextras7.2.15.p0.24142695",
            PUBLIC_CLOUD_MIGRATION, SAAS_MIGRATION)
    ;

    public final String version;
    public final String versionToDisplay;
    public final String fullVersion;
    public final String gplVersion;
    /**
     * Holds the varargs array exactly as it was passed, so its order matches the order in the
     * entry's declaration.
     */
    public final TransitionTypes[] transitionTypes;

    TargetVersion(String version, String versionToDisplay, String fullVersion, String gplVersion, TransitionTypes... transitionTypes){
        this.version = version;
        this.versionToDisplay = versionToDisplay;
        this.fullVersion = fullVersion;
        this.gplVersion = gplVersion;
        this.transitionTypes = transitionTypes;
    }

    public String getVersion(){
        return version;
    }

    public String getVersionToDisplay(){
        return versionToDisplay;
    }
    /**
     * The number of parts that getProductVersion pads a version up to.
     */
    private final static int VERSION_DIGIT_NUM = 4;
    // Pads the version with ".0" parts up to four parts
    public String getProductVersion(){
        List<String> digits = new ArrayList<String>(Arrays.asList(version.split("\\.")));
        if (digits.size() == VERSION_DIGIT_NUM) {
            return version;
        } else {
            // A version with more than four parts also reaches this branch, but the loop adds
            // nothing, so the join rebuilds the original string.
            for (int i=digits.size(); i < VERSION_DIGIT_NUM; i++) {
                digits.add("0");
            }

            return StringUtils.join(digits, ".");
        }
    }

    /**
     * Compares against the short version field only, exactly and case-sensitively. It returns null
     * when no entry matches, and also for null input, because equals(null) is false, so callers
     * must check the result.
     */
    public static TargetVersion getTargetVersion(String version) {
        for (TargetVersion targetVersion : TargetVersion.values()) {
            if (targetVersion.version.equals(version)) {
                return targetVersion;
            }
        }
        return null;
    }
}
