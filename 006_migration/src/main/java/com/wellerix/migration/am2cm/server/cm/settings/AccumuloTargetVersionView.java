/*
 * A mutable bean mirroring the five values of a target-version constant, with Lombok-generated
 * accessors, equals/hashCode, a builder and both constructors.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccumuloTargetVersionView {

  private String version;
  private String versionToDisplay;
  private String fullVersion;
  private String csdPath;
  private String parcelPath;
}
