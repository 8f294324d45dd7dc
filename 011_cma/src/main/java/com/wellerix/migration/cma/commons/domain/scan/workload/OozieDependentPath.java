/*
 * A JPA entity that records one dependent path referenced by a workflow, scoped to a source server
 * and cluster. Its four @Id fields form the composite key that OozieDependentPathPK mirrors. A
 * read-only many-to-one reuses the server, cluster and workflowPath columns to reach the
 * OozieJobDefinition whose path equals workflowPath.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
import lombok.ToString;

@Entity
@IdClass(OozieDependentPathPK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieDependentPath {

    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    @Column(columnDefinition = "TEXT")
    private String workflowPath;
    @Id
    @Column(columnDefinition = "TEXT")
    private String dependentPath;

    @JsonIgnore
    @ManyToOne
    @JoinColumns(
            value = {
                    @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
                    @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
                    @JoinColumn(name = "workflowPath", referencedColumnName = "path", insertable = false, updatable = false)
            })
    @ToString.Exclude
    private OozieJobDefinition oozieJobDefinition;
}
