/*
 * Mutable holder with the same five fields as an AccumuloTargetVersion constant, with
 * Lombok-generated accessors, builder and constructors.
 */
package com.wellerix.migration.cma.core.transitions.settings;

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
