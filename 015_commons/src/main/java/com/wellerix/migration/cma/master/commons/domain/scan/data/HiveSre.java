/*
 * Base entity for rows keyed by server, cluster, database, table and partition through HiveSrePK,
 * each with an optional path.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;

import lombok.Data;

/**
 * Each subclass gets its own table that repeats all these columns.
 */
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@Entity
@IdClass(HiveSrePK.class)
@Data
public class HiveSre {

    @Id
    private Long serverId;

    @Id
    private String clusterId;

    @Id
    private String dbName;

    @Id
    private String tblName;

    /**
     * Although it is part of the key, it is stored as TEXT, so the whole partition string takes
     * part in key comparisons.
     */
    @Id
    @Column(columnDefinition = "TEXT")
    private String partition;

    @Column(columnDefinition = "TEXT")
    private String path;
}
