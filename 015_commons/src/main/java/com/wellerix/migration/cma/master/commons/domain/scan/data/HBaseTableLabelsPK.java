/*
 * Composite key class for HBaseTableLabels. Its field names and types must match that entity's @Id
 * fields, and @Data gives the value equality JPA needs.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of HBaseTableLabels: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HBaseTableLabelsPK implements Serializable {
    private Long labelId;
    private Integer labelVersionNo;
    private Long hbaseTableId;
}
