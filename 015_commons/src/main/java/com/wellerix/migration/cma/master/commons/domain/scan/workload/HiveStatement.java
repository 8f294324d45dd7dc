/*
 * Stores one statement from a Hive SQL file, with any error message, keyed by server, cluster,
 * hashed file path and the statement text. As in HiveSqlFileTable, hashedPath is recomputed from
 * path before each insert and update. The link to HiveSQLFile reads the same three columns without
 * writing them. HiveStatementPK mirrors the four key fields.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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

@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@IdClass(HiveStatementPK.class)
public class HiveStatement {
    @Id
    private Long serverId;

    @Id
    private String clusterId;

    // Primary key
    @Id
    @Column(length = 64)
    private String hashedPath;

    @Column(length = 4096)
    private String path;

    //Primary key
    @Id
    @Column
    private String statement;

    @Column(columnDefinition = "TEXT")
    private String errorMessage;

    /**
     * Unlike HiveSqlFileTable's link, this one uses JPA's eager default for many-to-one.
     */
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
            @JoinColumn(name = "hashedPath", referencedColumnName = "hashedPath", insertable = false, updatable = false)})
    private HiveSQLFile hiveSQLFile;

    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        hashedPath = PathUtils.hashPath(path);
    }
}
