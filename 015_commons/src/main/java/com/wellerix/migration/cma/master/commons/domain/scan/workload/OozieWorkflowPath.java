/*
 * JPA entity recording that an Oozie coordinator path refers to a workflow path, keyed by server,
 * cluster, coordinator path and workflow path. Before each insert or update, computeHashedPath
 * fills coordinatorHashedPath from coordinatorPath through PathUtils.hashPath. That hash, together
 * with serverId and clusterId, joins read-only to the OozieJobDefinition whose hashedPath matches.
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
import lombok.ToString;

/**
 * Links an Oozie coordinator path to a workflow path it refers to.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@IdClass(OozieWorkflowPathPK.class)
public class OozieWorkflowPath {

	@Id
    private Long serverId;

	@Id
    private String clusterId;

    @Id
    @Column
    private String coordinatorPath;

    @Id
    @Column
    private String workflowPath;

    /**
     * Callers don't need to set this, because the callback overwrites it on every persist and
     * update.
     */
    @Column(length = 64)
    private String coordinatorHashedPath;

	@ManyToOne
	@JoinColumns({
			// The join columns are marked non-insertable and non-updatable, so the stored values
			// come only from the scalar fields, and assigning oozieJobDefinition does not change
			// them.
			@JoinColumn(name="serverId", referencedColumnName = "serverId",
					insertable = false, updatable = false),
			@JoinColumn(name="clusterId", referencedColumnName = "clusterId",
					insertable = false, updatable = false),
			@JoinColumn(name="coordinatorHashedPath", referencedColumnName = "hashedPath",
					insertable = false, updatable = false)
	})
	@ToString.Exclude
	private OozieJobDefinition oozieJobDefinition;

    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        this.coordinatorHashedPath = PathUtils.hashPath(this.coordinatorPath);
    }
}
