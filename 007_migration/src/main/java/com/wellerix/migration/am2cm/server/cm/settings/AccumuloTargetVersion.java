/*
 * Lists the two Accumulo releases a migration can target. Each one carries a short version, a
 * display label, a full build version and the locations of its CSD jar and parcel directory, and
 * callers look up a constant by its short version string.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

public enum AccumuloTargetVersion {

  ACCUMULO_100("1.0.0", "ACCUMULO_ON_CDP 1.0.0", "1.0.0.p0.11738502", "https://archive.vendor"
      + ".example/p/accumulo7/1.0.0/csd/ACCUMULO_CDP-1.0.0.jar",
      "https://archive.vendor.example/p/accumulo7/1.0.0/parcels/"),

  ACCUMULO_110("1.1.0", "ACCUMULO_ON_CDP 1.1.0", "1.1.0.p0.36080949", "https://archive.vendor"
      + ".example/p/accumulo7/1.1.0/csd/ACCUMULO_CDP-1.1.0.jar",
      "https://archive.vendor.example/p/accumulo7/1.1.0/parcels/");

  final public String version;
  final public String versionToDisplay;
  final public String fullVersion;
  final public String csdPath;
  final public String parcelPath;

  /**
   * The arguments come in the same order the constants list them: version, display label, full
   * version, CSD path, parcel path.
   */
  AccumuloTargetVersion(String version,
      String versionToDisplay,
      String fullVersion,
      String csdPath,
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
   * This is a linear scan with an exact, case-sensitive match on version, so "1.1.0" gives
   * ACCUMULO_110, while "1.1", an unknown version or null gives null.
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
