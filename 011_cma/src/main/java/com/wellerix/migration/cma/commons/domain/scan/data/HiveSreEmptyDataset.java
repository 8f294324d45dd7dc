package com.wellerix.migration.cma.commons.domain.scan.data;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A row of the Hive SRE "empty datasets" report: a table or partition location that holds no data.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Entity
public class HiveSreEmptyDataset extends HiveSre {
    private String type;
    private Long dirCount;
    private Long fileCount;
}
