/*
 * Composite key for HdfsLocationMap, one location per plan version, compared by value through the
 * equals and hashCode from @Data.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of HdfsLocationMap: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HdfsLocationMapPK implements Serializable {
    private Long hdfsLocationId;
    private Long planId;
    private Integer planVersionNo;
}
