/*
 * Carries one Hive statement's source server and cluster ids, file path, statement text and error
 * message as a plain value object with Lombok accessors, equality and a builder.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
@Builder
public class HiveStatementView {

    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
    private String statement;
    private String errorMessage;

    public HiveStatementView() {
    }

    /**
     * The Lombok builder's build() calls this five-argument constructor, so its parameter order
     * must match the field order.
     */
    public HiveStatementView(Long sourceServerId, String sourceClusterId, String path, String statement, String errorMessage) {
        this.sourceServerId = sourceServerId;
        this.sourceClusterId = sourceClusterId;
        this.path = path;
        this.statement = statement;
        this.errorMessage = errorMessage;
    }

}
