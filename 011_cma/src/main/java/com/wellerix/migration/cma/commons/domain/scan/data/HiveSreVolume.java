/*
 * JPA entity that adds a volume's type, directory and file counts and a text total size to
 * HiveSre; equality includes inherited fields.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
@Entity
public class HiveSreVolume extends HiveSre {

    private String type;
    private Long dirCount;
    private Long fileCount;
    private String totalSize;
}
