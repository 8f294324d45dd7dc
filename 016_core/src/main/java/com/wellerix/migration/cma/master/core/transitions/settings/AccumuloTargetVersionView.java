/*
 * Lombok data holder for the five values of an Accumulo target version, with accessors, equality,
 * both constructors and a builder.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AccumuloTargetVersionView {
    private String version;
    private String versionToDisplay;
    private String fullVersion;
    private String csdPath;
    private String parcelPath;
}
