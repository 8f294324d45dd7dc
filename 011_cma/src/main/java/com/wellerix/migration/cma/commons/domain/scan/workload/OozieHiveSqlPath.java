/*
 * Entity linking a workflow of a source cluster to one Hive SQL file it runs, one row per pair,
 * under a database-generated id. The source and workflow columns are written through the plain
 * fields and reused, read-only, to load the owning job definition.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A Hive SQL file that an Oozie workflow of a source cluster runs.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
public class OozieHiveSqlPath {

    /**
     * Filled by the database identity column on insert, so it stays null on objects not yet saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long sourceServerId;
    private String sourceClusterId;
    @Column(columnDefinition = "TEXT")
    private String workflowPath;
    @Column(columnDefinition = "TEXT")
    private String hiveSqlPath;

    /**
     * Whether the scan holds the SQL file itself; filled by queries, not stored.
     */
    @Transient
    private Boolean analyzed;

    /**
     * Read-only join in which workflowPath is matched against the job's path, so the link resolves
     * only when a job with the same server, cluster and path is stored; setting this field writes
     * nothing.
     */
    @JsonIgnore
    @ToString.Exclude
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "workflowPath", referencedColumnName = "path", insertable = false, updatable = false)
    })
    private OozieJobDefinition oozieJobDefinition;

    /**
     * Sets the key columns and the transient analyzed flag, leaving id and the job link null.
     */
    public OozieHiveSqlPath(Long sourceServerId, String sourceClusterId, String workflowPath, String hiveSqlPath, Boolean analyzed) {
        this.sourceServerId = sourceServerId;
        this.sourceClusterId = sourceClusterId;
        this.workflowPath = workflowPath;
        this.hiveSqlPath = hiveSqlPath;
        this.analyzed = analyzed;
    }
}
