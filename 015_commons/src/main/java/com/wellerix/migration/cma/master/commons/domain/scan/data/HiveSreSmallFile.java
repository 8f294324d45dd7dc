/*
 * JPA entity extending HiveSre with directory and file counts plus total and average size.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper makes equality also compare the inherited HiveSre fields.
 */
@EqualsAndHashCode(callSuper = true)
@Entity
@Data
public class HiveSreSmallFile extends HiveSre {
    private Long dirCount;
    private Long fileCount;
    private Double totalSize;
    private Double avgSize;
}
