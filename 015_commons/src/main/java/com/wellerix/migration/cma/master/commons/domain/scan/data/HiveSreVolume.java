/*
 * JPA entity extending HiveSre with a type label, directory and file counts, and total size.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Entity
@Data
public class HiveSreVolume extends HiveSre {
    private String type;
    private Long dirCount;
    private Long fileCount;
    /**
     * Held as text here, unlike the numeric totalSize in HiveSreSmallFile.
     */
    private String totalSize;
}
