/*
 * Key of a Hive table's mapping in one plan version; under @IdClass its field names and types must
 * match HiveTableMap's @Id fields.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of HiveTableMap: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveTableMapPK implements Serializable {
    private Long hiveTableId;
    private Long planId;
    private Integer planVersionNo;
}
