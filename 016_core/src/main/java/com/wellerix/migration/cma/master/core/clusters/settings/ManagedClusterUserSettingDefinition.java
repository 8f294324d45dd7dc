/*
 * Holds a user setting definition read from a file together with the text name of its cluster
 * type, which the definition service turns into a ClusterTypeId for the entity's key.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import com.wellerix.migration.cma.master.core.settings.UserSettingDefinition;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ManagedClusterUserSettingDefinition extends UserSettingDefinition {
  private String clusterType;
}
