/*
 * Converts stored source command executions into view objects, either one at a time or as a list
 * or page. Both collection overloads pass each element to the single-item conversion, so the
 * view's fields are filled in one place. Each log's content is cut to a fixed maximum size, and a
 * flag records whether it was cut.
 */
package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.core.commands.ClusterCommandUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class SourceCommandExecutionMapper {

    /**
     * Builds a new page from the mapped content but keeps the source page's pageable and total
     * element count. This way the paging metadata reflects the whole query and not just the size
     * of this page.
     */
    public static Page<SourceCommandExecView> toSourceCommandExecViews(Page<SourceCommandExecution> sourceCommandExecutions) {
        return new PageImpl(sourceCommandExecutions.stream().map(SourceCommandExecutionMapper::toSourceCommandExecView).collect(Collectors.toList()), sourceCommandExecutions.getPageable(), sourceCommandExecutions.getTotalElements());
    }

    public static List<SourceCommandExecView> toSourceCommandExecViews(List<SourceCommandExecution> sourceCommandExecutions) {
        return sourceCommandExecutions.stream().map(SourceCommandExecutionMapper::toSourceCommandExecView).collect(Collectors.toList());
    }

    public static SourceCommandExecView toSourceCommandExecView(SourceCommandExecution sourceCommandExecution) {
        return SourceCommandExecView.builder()
                .executionId(sourceCommandExecution.getId())
                .sourceId(sourceCommandExecution.getSourceId())
                .sourceCommandType(sourceCommandExecution.getCommandType())
                .state(sourceCommandExecution.getState())
                .outputFile(sourceCommandExecution.getOutputFile())
                .outputLog(ClusterCommandUtils.truncateLogContent(sourceCommandExecution.getOutputContent(), ClusterCommandUtils.LOG_MAX_SIZE))
                .outputLogTruncated(ClusterCommandUtils.isLogContentTruncated(sourceCommandExecution.getOutputContent(), ClusterCommandUtils.LOG_MAX_SIZE))
                .errorFile(sourceCommandExecution.getErrorFile())
                .errorLog(ClusterCommandUtils.truncateLogContent(sourceCommandExecution.getErrorContent(), ClusterCommandUtils.LOG_MAX_SIZE))
                .errorLogTruncated(ClusterCommandUtils.isLogContentTruncated(sourceCommandExecution.getErrorContent(), ClusterCommandUtils.LOG_MAX_SIZE))
                .startDateTime(sourceCommandExecution.getStartDateTime())
                .endDateTime(sourceCommandExecution.getEndDateTime())
                .build();
    }
}
