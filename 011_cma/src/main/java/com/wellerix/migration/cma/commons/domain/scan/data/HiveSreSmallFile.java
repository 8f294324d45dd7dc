/*
 * JPA entity extending HiveSre with directory and file counts plus total and average size; its
 * equals and hashCode also take in the inherited fields.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@EqualsAndHashCode(callSuper = true)
@Data
public class HiveSreSmallFile extends HiveSre {
    private Long dirCount;
    private Long fileCount;
    private Double totalSize;
    private Double avgSize;

    public HiveSreSmallFile() {
    }
}
