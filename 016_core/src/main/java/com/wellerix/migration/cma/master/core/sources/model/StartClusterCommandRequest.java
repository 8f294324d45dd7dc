/*
 * Request body naming which cluster command type to start and the user settings to run it with.
 */
package com.wellerix.migration.cma.master.core.sources.model;

import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * View for start cluster command run request
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StartClusterCommandRequest {

    private String clusterCommandTypeId;

    /**
     * Null unless set, because the builder has no default and does not create an empty list.
     */
    private List<ClusterCommandUserSettingView> clusterCommandUserSettings;
}
