/*
 * JPA entity that records one workflow path under one coordinator path for a source server and
 * cluster. All four fields form a composite key, mirrored by OozieWorkflowPathPK.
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
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Builder
@IdClass(OozieWorkflowPathPK.class)
@Entity
public class OozieWorkflowPath {

    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    /**
     * The key's two path columns are declared as TEXT, so their length is not limited by a VARCHAR
     * size.
     */
    @Id
    @Column(columnDefinition = "TEXT")
    private String coordinatorPath;
    @Id
    @Column(columnDefinition = "TEXT")
    private String workflowPath;

    /**
     * This association is read-only. Its join columns reuse the key columns, with coordinatorPath
     * matched to the definition's path, so it follows whatever values the key fields hold.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "coordinatorPath", referencedColumnName = "path", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private OozieJobDefinition oozieJobDefinition;
}
