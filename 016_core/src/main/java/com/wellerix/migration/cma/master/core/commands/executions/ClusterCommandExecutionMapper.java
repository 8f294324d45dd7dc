/*
 * Converts stored command executions into view objects, one at a time, as lists or as pages. Each
 * conversion copies the execution's fields and shortens the output and error content to
 * ClusterCommandUtils.LOG_MAX_SIZE, flagging whether that cut them. It maps the user settings
 * through their own mapper and asks a caller-supplied function for the cluster view id. Both
 * collection overloads delegate element by element to the single-item method.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandUtils;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingMapper;

import java.util.List;
import java.util.function.Function;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class ClusterCommandExecutionMapper {
    /**
     * Holds static helpers only, so the private constructor blocks instantiation.
     */
    private ClusterCommandExecutionMapper() { }

    /**
     * Rebuilds the page around the converted content but reuses the source pageable and total
     * element count, so page numbers and totals describe the whole query rather than this slice.
     */
    public static Page<ClusterCommandExecView> toClusterCommandExecViews(Page<ClusterCommandExecution> clusterCommandExecutions, Function<ManagedClusterPK, String> viewIdResolver) {
        return new PageImpl<>(
                clusterCommandExecutions.stream().map(execution -> toClusterCommandExecView(execution, viewIdResolver)).toList(),
                clusterCommandExecutions.getPageable(),
                clusterCommandExecutions.getTotalElements()
        );
    }

    public static List<ClusterCommandExecView> toClusterCommandExecViews(List<ClusterCommandExecution> clusterCommandExecutions, Function<ManagedClusterPK, String> viewIdResolver) {
        return clusterCommandExecutions.stream().map(execution -> toClusterCommandExecView(execution, viewIdResolver)).toList();
    }

    /**
     * The resolver is applied once per execution to its managed cluster key, so a costly lookup
     * repeats for every element of a list or page. Truncation and its flag are computed from the
     * same content and limit, which keeps the two in step.
     */
    public static ClusterCommandExecView toClusterCommandExecView(ClusterCommandExecution clusterCommandExecution, Function<ManagedClusterPK, String> viewIdResolver) {
        return ClusterCommandExecView.builder()
                .executionId(clusterCommandExecution.getId())

                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .sourceCommandType(clusterCommandExecution.getCommandType())
                .state(clusterCommandExecution.getState())

                .outputFile(clusterCommandExecution.getOutputFile())
                .outputLog(ClusterCommandUtils.truncateLogContent(clusterCommandExecution.getOutputContent(), ClusterCommandUtils.LOG_MAX_SIZE))
                .outputLogTruncated(ClusterCommandUtils.isLogContentTruncated(clusterCommandExecution.getOutputContent(), ClusterCommandUtils.LOG_MAX_SIZE))

                .errorFile(clusterCommandExecution.getErrorFile())
                .errorLog(ClusterCommandUtils.truncateLogContent(clusterCommandExecution.getErrorContent(), ClusterCommandUtils.LOG_MAX_SIZE))
                .errorLogTruncated(ClusterCommandUtils.isLogContentTruncated(clusterCommandExecution.getErrorContent(), ClusterCommandUtils.LOG_MAX_SIZE))

                .startDateTime(clusterCommandExecution.getStartDateTime())
                .endDateTime(clusterCommandExecution.getEndDateTime())

                .clusterViewId(viewIdResolver.apply(clusterCommandExecution.getManagedClusterId()))

                .userSettings(ClusterCommandUserSettingMapper.toClusterCommandUserSettingViews(clusterCommandExecution.getClusterCommandUserSettings()))

                .build();
    }
}
