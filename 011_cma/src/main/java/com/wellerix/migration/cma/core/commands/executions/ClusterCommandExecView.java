/*
 * Carries a snapshot of one cluster command execution, used as the SSE event payload. Lombok
 * generates accessors, both constructors and a SuperBuilder that subclass views can extend.
 */
package com.wellerix.migration.cma.core.commands.executions;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecutionState;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@AllArgsConstructor
@Data
@SuperBuilder
public class ClusterCommandExecView {
    private Long executionId;
    private LocalDateTime startDateTime;
    private LocalDateTime endDateTime;
    private String sourceCommandType;
    private ClusterCommandExecutionState state;
    private String outputFile;
    private String outputLog;
    private Boolean outputLogTruncated;
    private String errorFile;
    private String errorLog;
    private Boolean errorLogTruncated;
}
