/*
 * Key of one partition row; its fields match HiveTablePartition's @Id fields, so each partition
 * spec appears once within a table.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of HiveTablePartition: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveTablePartitionPK implements Serializable {
    private Long hiveTableId;
    private String partitionSpec;
}
