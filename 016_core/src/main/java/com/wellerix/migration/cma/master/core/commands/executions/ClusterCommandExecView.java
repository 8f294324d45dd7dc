/*
 * Carries one command execution's details for display: its timing, state and source command type,
 * the output and error file names with their log text, the managed cluster key with its resolved
 * view id, and the user settings applied. Lombok generates the accessors, equals/hashCode, both
 * constructors and a builder that subclasses can extend.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingView;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandExecView {
    private Long executionId;

    private LocalDateTime startDateTime;
    private LocalDateTime endDateTime;

    private String sourceCommandType;
    private ClusterCommandExecutionState state;

    private String outputFile;
    private String outputLog;
    /**
     * The mapper fills this flag from the same LOG_MAX_SIZE check that shortens outputLog.
     */
    private Boolean outputLogTruncated;

    private String errorFile;
    private String errorLog;
    private Boolean errorLogTruncated;

    private ManagedClusterPK managedClusterId;
    private String clusterViewId;

    private List<ClusterCommandUserSettingView> userSettings;
}
