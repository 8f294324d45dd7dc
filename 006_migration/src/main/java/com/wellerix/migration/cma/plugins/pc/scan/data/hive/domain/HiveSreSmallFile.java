/*
 * A persisted HiveSre subtype that adds small-file figures as Long values: directory count, file
 * count, total size and average size. Because callSuper is false, equals and hashCode compare only
 * these four fields and ignore inherited HiveSre state.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class HiveSreSmallFile extends HiveSre {

    private Long dirCount;
    private Long fileCount;
    private Long totalSize;
    /**
     * Stored as set; nothing here computes it from totalSize and fileCount.
     */
    private Long avgSize;

    public Long getDirCount() {
        return dirCount;
    }

    public Long getFileCount() {
        return fileCount;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public Long getAvgSize() {
        return avgSize;
    }

    public void setDirCount(Long dirCount) {
        this.dirCount = dirCount;
    }

    public void setFileCount(Long fileCount) {
        this.fileCount = fileCount;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setAvgSize(Long avgSize) {
        this.avgSize = avgSize;
    }
}
