/*
 * Key of a Hive table's label-version row; under @IdClass each field's name and type must match an
 * @Id field of HiveTableLabels.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of HiveTableLabels: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveTableLabelsPK implements Serializable {
    private Long labelId;
    private Integer labelVersionNo;
    private Long hiveTableId;
}
