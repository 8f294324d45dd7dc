/*
 * Holds the four fields that identify one recorded execution property: server, cluster, execution
 * and sequence. Lombok generates field-based equals, hashCode and toString, plus a builder and
 * both constructors.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class SparkAppExecutionPropertyPK implements Serializable {

    private Long serverId;

    private String clusterId;

    private String executionId;

    private String sequenceId;

}
