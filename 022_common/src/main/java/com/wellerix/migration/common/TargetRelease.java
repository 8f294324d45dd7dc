/*
 * Lists the known target releases, each pairing a short dotted version with a longer full version
 * string, and maps version text back to its constant. The full version of a constant can be
 * replaced at runtime.
 */
package com.wellerix.migration.common;

import org.apache.commons.lang3.StringUtils;

public enum TargetRelease {
  CDP_714("7.1.4", "7.1.4-1.cdh7.1.4.p0.6300266"),
  CDP_716("7.1.6", "7.1.6-1.cdh7.1.6.p0.10506313"),
  CDP_717("7.1.7", "7.1.7-1.cdh7.1.7.p78.21656418"),
  CDP_7171000("7.1.7.1000", "7.1.7-1.cdh7.1.7.p1000.24102687"),
  CDP_7172000("7.1.7.2000", "7.1.7-1.cdh7.1.7.p2000.37147774"),
  CDP_7173000("7.1.7.3000", "7.1.7-1.cdh7.1.7.p3000.52620526"),
  CDP_718("7.1.8", "7.1.8-1.cdh7.1.8.p0.30990532"),
  CDP_719("7.1.9", "7.1.9-1.cdh7.1.9.p0.44702451"),
  CDP_7191000("7.1.9.1000", "7.1.9-1.cdh7.1.9.p1000.55406660"),
  PC_7214("7.2.14", "7.2.14-1.cdh7.2.14.p0.22079220"),
  PC_7215("7.2.15", "7.2.15-1.cdh7.2.15.p0.24142695"),
  ;

  public final String version;
  private String fullVersion;

  TargetRelease(String version, String fullVersion) {
    this.version = version;
    this.fullVersion = fullVersion;
  }

  /**
   * Strips the dots and right-pads with zeros to seven digits so versions compare as plain
   * integers, e.g. 7.1.4 gives 714 then 7140000, while 7.1.7.1000 already has seven digits and
   * gives 7171000.
   */
  public int getIntVersion() {
    return Integer.parseInt(StringUtils.rightPad(version.replace(".", ""), 7, "0"));
  }

  public String getVersionWithoutColons() {
    return version.replace(".", "");
  }

  public String getFullVersion() {
    return fullVersion;
  }

  public void setFullVersion(String fullVersion) {
    this.fullVersion = fullVersion;
  }

  /**
   * Null is returned for blank input and for any text that matches no constant's version exactly,
   * case included.
   */
  public static TargetRelease getTargetRelease(String version) {
    if (StringUtils.isBlank(version)) {
      return null;
    }

    for (TargetRelease targetRelease : TargetRelease.values()) {
      if (targetRelease.version.equals(version)) {
        return targetRelease;
      }
    }

    return null;
  }
}
