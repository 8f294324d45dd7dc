/*
 * Lists the Accumulo versions that can be targeted; there is currently one. Each constant carries
 * a short version, a display label, the full build version, and the locations of its CSD jar and
 * parcel directory. A static lookup finds a constant by its short version.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

public enum AccumuloTargetVersion {
    ACCUMULO_1103(
            "1.10.3",
            "ACCUMULO_ON_CDP 1.10.3",
            "1.10.3_7.1.7.2000.0.p0.43785444",
            "https://archive.example/p/accumulo7/1.10.3_7.1.7.2000.0/csd/ACCUMULO_CDP-1.10.3_7.1.7.2000.0.jar",
            "https://archive.example/p/accumulo7/1.10.3_7.1.7.2000.0/parcels/"
    );
    /**
     * The fields are public and final, so callers can read them directly; fullVersion has no
     * getter, and reading it directly is the only way to get it.
     */
    public final String version;
    public final String versionToDisplay;
    public final String fullVersion;
    public final String csdPath;
    public final String parcelPath;

    AccumuloTargetVersion(String version, String versionToDisplay, String fullVersion, String csdPath, String parcelPath) {
        this.version = version;
        this.versionToDisplay = versionToDisplay;
        this.fullVersion = fullVersion;
        this.csdPath = csdPath;
        this.parcelPath = parcelPath;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionToDisplay() {
        return versionToDisplay;
    }

    public String getCsdPath() {
        return csdPath;
    }

    public String getParcelPath() {
        return parcelPath;
    }

    /**
     * Requires an exact, case-sensitive match on the short version. For example, "1.10.3" returns
     * ACCUMULO_1103, while "1.10" or null returns null, which callers must handle.
     */
    public static AccumuloTargetVersion getAccumuloTargetVersion(String version) {
        for (AccumuloTargetVersion accumuloTargetVersion : AccumuloTargetVersion.values()) {
            if (accumuloTargetVersion.version.equals(version)) return accumuloTargetVersion;
        }

        return null;
    }
}
