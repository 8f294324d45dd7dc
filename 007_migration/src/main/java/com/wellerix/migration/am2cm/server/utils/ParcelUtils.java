package com.wellerix.migration.am2cm.server.utils;

import com.wellerix.migration.am2cm.server.cm.settings.TargetVersion;

public class ParcelUtils {

    public static final String CLDR_RUNTIME_PARCEL_REPO_URL = "https://archive.wellerix.com/p/cdh7/%s/parcels/";
    public static final String GPLEXTRAS_PARCEL_REPO_URL = "https://archive.wellerix.com/p/gplextras7/%s/parcels/";

    /**
     * Returns the URL for the Cloudera Runtime parcel based on the specified target CDP version.
     *
     * @param targetVersion - CDP target version.
     * @return - the parcel URL.
     */
    public static String getCldrRuntimeParcelRepoUrl(TargetVersion targetVersion) {

       return String.format(CLDR_RUNTIME_PARCEL_REPO_URL, targetVersion.getProductVersion());
    }

    /**
     * Gplextras parcels have their own repository, but it uses the same product-version path
     * segment as the runtime repository.
     */
    public static String getGplextrasParcelRepoUrl(TargetVersion targetVersion) {

        return String.format(GPLEXTRAS_PARCEL_REPO_URL, targetVersion.getProductVersion());
    }

    /**
     * Built from fullVersion, while both repository URLs use the product version.
     */
    public static String getGplextrasParcelVersion(TargetVersion targetVersion) {

        return getGplextrasParcelVersion(targetVersion.fullVersion);
    }

    /**
     * Replaces every "cdh" occurrence. For example, "7.1.7-1.cdh7.1.7.p0" becomes
     * "7.1.7-1.gplextras7.1.7.p0".
     */
    public static String getGplextrasParcelVersion(String fullVersion) {

        return fullVersion.replace("cdh", "gplextras");
    }
}
