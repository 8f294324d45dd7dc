/*
 * A persisted HiveSre subtype recording a type label together with directory and file counts and a
 * total size. Because callSuper is false, equals and hashCode compare only these four fields and
 * ignore inherited HiveSre state.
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
public class HiveSreVolume extends HiveSre {

    private String type;
    private Long dirCount;
    private Long fileCount;
    /**
     * Kept as a String here, unlike the Long totalSize of HiveSreSmallFile, so callers must not
     * assume it holds a number.
     */
    private String totalSize;

    public String getType() {
        return type;
    }

    public Long getDirCount() {
        return dirCount;
    }

    public Long getFileCount() {
        return fileCount;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDirCount(Long dirCount) {
        this.dirCount = dirCount;
    }

    public void setFileCount(Long fileCount) {
        this.fileCount = fileCount;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }
}
