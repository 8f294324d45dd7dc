/*
 * JPA entity recording that the SQL file at a path on a source server and cluster references one
 * database table. The five Id fields together form the composite key that HiveSqlFileTablePK
 * mirrors, so each file and table pair is stored once.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@IdClass(HiveSqlFileTablePK.class)
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HiveSqlFileTable {

    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    @Column(columnDefinition="TEXT")
    private String path;
    @Id
    @Column(columnDefinition="TEXT")
    private String databaseName;
    @Id
    @Column(columnDefinition="TEXT")
    private String tableName;

    /**
     * This is a read-only link to the owning file. Its join columns reuse three key columns, so
     * they are not insertable or updatable and only the key fields write them. It is left out of
     * toString so printing the entity does not load the lazy relation.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "path", referencedColumnName = "path", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private HiveSQLFile hiveSQLFile;

}
