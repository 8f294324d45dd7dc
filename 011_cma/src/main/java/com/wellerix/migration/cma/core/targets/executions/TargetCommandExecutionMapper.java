/*
 * Converts stored target command executions into views, either singly or a whole page at a time.
 * The output and error contents are each cut to LOG_MAX_SIZE, and a matching flag records whether
 * that cut happened. This lets a client tell a short log from a shortened one and fetch the full
 * text elsewhere.
 */
package com.wellerix.migration.cma.core.targets.executions;

import static com.wellerix.migration.cma.core.commands.ClusterCommandUtils.LOG_MAX_SIZE;
import static com.wellerix.migration.cma.core.commands.ClusterCommandUtils.isLogContentTruncated;
import static com.wellerix.migration.cma.core.commands.ClusterCommandUtils.truncateLogContent;

import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;

import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class TargetCommandExecutionMapper {

  /**
   * Only the page content is mapped. The source pageable and total element count are copied
   * unchanged, so page numbers and totals still match the original query.
   */
  public static Page<TargetCommandExecView> toTargetCommandExecViews(
      Page<TargetCommandExecution> targetCommandExecutions) {
    return new PageImpl<>(
        targetCommandExecutions.stream()
            .map(TargetCommandExecutionMapper::toTargetCommandExecView)
            .collect(Collectors.toList()),
        targetCommandExecutions.getPageable(),
        targetCommandExecutions.getTotalElements());
  }

  public static TargetCommandExecView toTargetCommandExecView(
      TargetCommandExecution targetCommandExecution) {
    // The entity id becomes executionId and the stored command type becomes sourceCommandType.
    // Each log string is passed to both truncateLogContent and isLogContentTruncated with the same
    // LOG_MAX_SIZE, which keeps the text and its flag consistent. Changing the limit in only one
    // of the two calls would make the flag disagree with the returned text.
    return TargetCommandExecView.builder()
        .executionId(targetCommandExecution.getId())
        .targetId(targetCommandExecution.getTargetId())
        .sourceCommandType(targetCommandExecution.getCommandType())
        .state(targetCommandExecution.getState())
        .outputFile(targetCommandExecution.getOutputFile())
        .outputLog(truncateLogContent(
            targetCommandExecution.getOutputContent(),
            LOG_MAX_SIZE))
        .outputLogTruncated(isLogContentTruncated(
            targetCommandExecution.getOutputContent(),
            LOG_MAX_SIZE))
        .errorFile(targetCommandExecution.getErrorFile())
        .errorLog(truncateLogContent(
            targetCommandExecution.getErrorContent(),
            LOG_MAX_SIZE))
        .errorLogTruncated(isLogContentTruncated(
            targetCommandExecution.getErrorContent(),
            LOG_MAX_SIZE))
        .startDateTime(targetCommandExecution.getStartDateTime())
        .endDateTime(targetCommandExecution.getEndDateTime())
        .build();
  }
}
