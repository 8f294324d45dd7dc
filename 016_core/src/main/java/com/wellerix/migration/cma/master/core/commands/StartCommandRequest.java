/*
 * Request body for starting a command. The target cluster is named by its client-facing view ID
 * rather than the internal managed cluster ID, together with a command type ID and user settings.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StartCommandRequest {
    private String clusterViewId;
    private String commandTypeId;
    private List<ClusterCommandUserSettingView> commandUserSettings;
}
