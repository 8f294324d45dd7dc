/*
 * Defines the Accumulo versions that can be chosen as a target, each constant holding a short
 * version, a display label, a full version string and the locations of its CSD jar and parcel
 * directory. The fields are public and final, so callers can read them directly or through the
 * getters. The static finder maps a short version string back to its constant.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

/*
 * Enum to keep the supported Accumulo target versions with their CSD and parcel locations.
 */
public enum AccumuloTargetVersion {

  /**
   * The first argument is the key that getAccumuloTargetVersion matches against.
   */
  ACCUMULO_1103("1.10.3", "ACCUMULO_ON_CDP 1.10.3", "1.10.3_7.1.7.2000.0.p0.43785444",
          "https://archive.vendor.example/p/accumulo7/1.10.3_7.1.7.2000.0/csd/ACCUMULO_CDP-1.10.3_7.1.7.2000.0.jar",
          "https://archive.vendor.example/p/accumulo7/1.10.3_7.1.7.2000.0/parcels/");

  public final String version;
  public final String versionToDisplay;
  public final String fullVersion;
  public final String csdPath;
  public final String parcelPath;

  AccumuloTargetVersion(String version, String versionToDisplay, String fullVersion,
                        String csdPath, String parcelPath) {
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
   * Get AccumuloTargetVersion with the given {@code version}, or {@code null} if there is none.
   */
  public static AccumuloTargetVersion getAccumuloTargetVersion(String version) {
    // This is a linear scan using exact string equality. "1.10.3" returns ACCUMULO_1103, while
    // "1.10" or null matches nothing and falls through to the null return.
    for (AccumuloTargetVersion accumuloTargetVersion : AccumuloTargetVersion.values()) {
      if (accumuloTargetVersion.version.equals(version)) {
        return accumuloTargetVersion;
      }
    }
    return null;
  }
}
