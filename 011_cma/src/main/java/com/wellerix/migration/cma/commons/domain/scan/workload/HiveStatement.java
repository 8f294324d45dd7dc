/*
 * JPA entity holding one statement's text from a SQL file, plus an error message. It is keyed by
 * server, cluster, path and the full statement text, so identical statements in one file share a
 * row.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@IdClass(HiveStatementPK.class)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class HiveStatement {

    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    @Column(columnDefinition="TEXT")
    private String path;

    @Id
    @Column(columnDefinition="TEXT")
    private String statement;

    @Column(columnDefinition="TEXT")
    private String errorMessage;

    /**
     * A ManyToOne link is eager by default, unlike the lazy link in HiveSqlFileTable. Its join
     * columns overlap the key, so they are neither insertable nor updatable.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "path", referencedColumnName = "path", insertable = false, updatable = false)
    })
    private HiveSQLFile hiveSQLFile;
}
