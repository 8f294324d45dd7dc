/*
 * JPA entity holding a plan-versioned copy of a Hive SQL file, keyed by plan id, plan version,
 * server, cluster and hashed path. Before each insert or update, computeHashedPath sets hashedPath
 * from path. That hash, with serverId and clusterId, joins read-only to the matching HiveSQLFile.
 * The plan's statements are cascaded and orphan-removed through planHiveStatements, and getId
 * rebuilds the composite key from the current fields.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Entity
@IdClass(PlanHiveSqlFilePK.class)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PlanHiveSqlFile {

	@Id
	private Long planId;

	@Id
	private Integer planVersionNo;

	@Id
	private Long serverId;

	@Id
	private String clusterId;

	/**
	 * This key part is derived from path by computeHashedPath, so path must be set before the
	 * entity is persisted.
	 */
	@Id
	@Column(length = 64)
	private String hashedPath;

	@Column(length = 4096)
	private String path;

	@Column(columnDefinition = "TEXT")
	private String content;

	/**
	 * A null value counts as changed, as isReadyForTransition shows.
	 */
	private Boolean changed;

	private Long rmPolicyId;

	@Column(length = 4096)
	private String executionFilePath;

	/**
	 * The read-only join means assigning hiveSQLFile never writes these key columns.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name="serverId", referencedColumnName = "serverId",
					insertable = false, updatable = false),
			@JoinColumn(name="clusterId", referencedColumnName = "clusterId",
					insertable = false, updatable = false),
			@JoinColumn(name="hashedPath", referencedColumnName = "hashedPath",
					insertable = false, updatable = false)
	})
	private HiveSQLFile hiveSQLFile;

	/**
	 * These are statements belonging to this sql file, included in the plan.
	 */
	@OneToMany(mappedBy = "hiveSQLFile",
			cascade = CascadeType.ALL,
			orphanRemoval = true)
	private List<PlanHiveStatement> planHiveStatements;

	@PrePersist
	@PreUpdate
	void computeHashedPath() {
		this.hashedPath = PathUtils.hashPath(this.path);
	}

	/**
	 * Reads hashedPath as it currently stands, so before the first persist callback it holds only
	 * what a caller set.
	 */
	@Transient
	public PlanHiveSqlFilePK getId() {
		return PlanHiveSqlFilePK.builder()
				.planId(this.planId)
				.planVersionNo(this.planVersionNo)
				.serverId(this.serverId)
				.clusterId(this.clusterId)
				.hashedPath(this.hashedPath)
				.build();
	}

	@Transient
	public boolean isReadyForTransition() {
		// Null maps to true, Boolean.TRUE to true, and Boolean.FALSE to false.
		return Optional.ofNullable(changed).orElse(true);
	}

}
