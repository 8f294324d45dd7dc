/*
 * Lombok builder and data holder for a request that starts a source command, naming the command
 * type by id and carrying a list of user setting views.
 */
package com.wellerix.migration.cma.core.sources.model;

import com.wellerix.migration.cma.core.commands.settings.ClusterCommandUserSettingView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StartSourceCommandRequest {
  private String sourceCommandTypeId;
  private List<ClusterCommandUserSettingView> sourceCommandUserSettings;
}
