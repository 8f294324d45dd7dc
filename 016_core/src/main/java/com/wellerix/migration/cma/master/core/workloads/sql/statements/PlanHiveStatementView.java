/*
 * Immutable value pairing a statement's text with its plan, version, server, cluster, path and an
 * error message.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.statements;

import lombok.Builder;

/**
 * Lombok builder; any component left unset stays null.
 */
@Builder
public record PlanHiveStatementView(Long planId,
                                    Integer planVersionNo,
                                    Long serverId,
                                    String clusterId,
                                    String path,
                                    String statement,
                                    String errorMessage) {
}
