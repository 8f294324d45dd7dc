/*
 * Request payload for running a command on one target, holding the target key, the command type id
 * and the user settings for that command; Lombok supplies accessors, a builder and both
 * constructors.
 */
package com.wellerix.migration.cma.core.targets.executions;

import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.core.commands.settings.ClusterCommandUserSettingView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetCommandExecRequest {

  private TargetPK targetId;
  private String commandTypeId;
  private List<ClusterCommandUserSettingView> commandUserSettings;
}
