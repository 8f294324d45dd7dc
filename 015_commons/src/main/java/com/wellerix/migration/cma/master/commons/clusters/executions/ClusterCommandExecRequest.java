/*
 * Serializable request naming the managed cluster, the command type, the user setting values, and
 * the execution, transition and transition-step identifiers for a cluster command run. Lombok
 * generates its accessors, both constructors and a builder.
 */
package com.wellerix.migration.cma.master.commons.clusters.executions;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandAction;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ClusterCommandExecRequest implements Serializable {

  private ManagedClusterPK managedClusterId;

  private String commandTypeId;

  private List<ClusterCommandUserSettingView> clusterCommandUserSettings;

  private Long executionId;

  private Long transitionId;

  private Long transitionStepId;

  /**
   * A builder call that never sets commandAction yields START rather than null.
   */
  @Builder.Default
  private ClusterCommandAction commandAction = ClusterCommandAction.START;

}
