/*
 * Records that a scanned Hive SQL file refers to a given database table, keyed by server, cluster,
 * hashed file path, database name and table name. Callers set path, and the hashedPath key column
 * is derived from it before each save. HiveSqlFileTablePK mirrors the five key fields. The lazy
 * link to HiveSQLFile reuses the serverId, clusterId and hashedPath columns only for reading.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/*
  An entity that maps hive sql file  to table.
  hashedPath records the hash value of the file path
  */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@IdClass(HiveSqlFileTablePK.class)
public class HiveSqlFileTable {
    @Id
    private Long serverId;

    @Id
    private String clusterId;

    /**
     * The hash stands in the key for path, which may run to 4096 characters, so the key stays
     * within 64.
     */
    @Id
    @Column(length = 64)
    private String hashedPath;

    @Column(length = 4096)
    private String path;

    @Id
    @Column
    private String databaseName;

    @Id
    @Column
    private String tableName;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
            @JoinColumn(name = "hashedPath", referencedColumnName = "hashedPath", insertable = false, updatable = false)})
    @ToString.Exclude
    private HiveSQLFile hiveSQLFile;

    /**
     * Runs on both insert and update and overwrites any hashedPath the caller set, so path must be
     * filled before saving.
     */
    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        hashedPath = PathUtils.hashPath(path);
    }
}
