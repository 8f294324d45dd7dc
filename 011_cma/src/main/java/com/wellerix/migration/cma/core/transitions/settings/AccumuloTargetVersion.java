/*
 * Fixed catalogue of Accumulo target versions. Each constant pairs a short version string with a
 * display label, a full build version, a CSD download location and a parcel directory location.
 * getAccumuloTargetVersion maps a short version string back to its constant.
 */
package com.wellerix.migration.cma.core.transitions.settings;

public enum AccumuloTargetVersion {

  ACCUMULO_1103("1.10.3", "ACCUMULO_ON_CDP 1.10.3", "1.10.3_7.1.7.2000.0.p0.43785444",
      "https://archive.wellerix.com/p/accumulo7/1.10.3_7.1.7.2000.0/csd/ACCUMULO_CDP-1.10.3_7.1.7.2000.0.jar",
      "https://archive.wellerix.com/p/accumulo7/1.10.3_7.1.7.2000.0/parcels/");


  public final String version;
  public final String versionToDisplay;
  public final String fullVersion;
  public final String csdPath;
  public final String parcelPath;


  AccumuloTargetVersion(String version, String versionToDisplay, String fullVersion, String csdPath,
                        String parcelPath) {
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
   * Linear search by exact string match on the short version. It returns null when no constant
   * matches, including for a null argument, because equals is called on the constant's field.
   */
  public static AccumuloTargetVersion getAccumuloTargetVersion(String version) {
    for (AccumuloTargetVersion accumuloTargetVersion : AccumuloTargetVersion.values()) {
      if (accumuloTargetVersion.version.equals(version)) {
        return accumuloTargetVersion;
      }
    }
    return null;
  }
}
