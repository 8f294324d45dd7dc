/*
 * JPA entity for one cluster on a source server, keyed by server id plus cluster id through
 * SourceClusterPK. It owns its hosts and services, so saving or deleting it cascades to them. It
 * links back to its server and source type through join columns that are never written. Jackson
 * managed and back references make JSON output stop at the parent links instead of cycling.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(SourceClusterPK.class)
public class SourceCluster {
	@Id
	private Long sourceServerId;
	@Id
	private String clusterId;
	@JsonBackReference
	@ManyToOne
	@JoinColumn(name = "sourceServerId", insertable=false, updatable=false)
	private SourceServer sourceServer;
	@JsonManagedReference
	@OneToMany(mappedBy = "sourceCluster", cascade = CascadeType.ALL, orphanRemoval = true)
	@LazyCollection(LazyCollectionOption.FALSE)
	@ToString.Exclude
	private List<SourceClusterHost> hosts;
	@JsonManagedReference
	@OneToMany(mappedBy = "sourceCluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@ToString.Exclude
	private List<SourceService> services;
	private String sourceVersion;
	/**
	 * Cascades every operation but has no orphan removal, so removing a target cluster from this
	 * list leaves its row in place.
	 */
	@OneToMany(mappedBy = "sourceCluster", cascade = CascadeType.ALL)
	private List<TargetCluster> targetClusters;
	private String currentVersion;
	private String runtimeVersion;
	// Kerberos enabled flag
	private Boolean kerberized;
	private String hiveWarehouseDir;
	private String hiveMetastoreDatabasePassword;
	private String hbaseRootDir;
	private String clusterStatus;
	private String clusterPlatform;
	private String clusterManagerLink;
	@Enumerated(EnumType.STRING)
	private SourceTypeId sourceTypeId;
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "sourceTypeId", referencedColumnName = "type", insertable=false, updatable=false)
	private SourceType sourceType;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Hibernate.getClass looks through lazy proxies, so a proxy and the loaded entity with the
		// same key compare equal.
		if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
		SourceCluster that = (SourceCluster) o;
		// Null keys never match, so two unsaved clusters are equal only when they are the same
		// instance.
		return sourceServerId != null && Objects.equals(sourceServerId, that.getSourceServerId()) &&
				clusterId != null && Objects.equals(clusterId, that.getClusterId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourceServerId, clusterId);
	}

	@Transient
	public SourceClusterPK getSourceClusterPK() {
		// Built fresh from the current key fields on each call; @Transient keeps it out of the
		// mapping.
		return SourceClusterPK.builder().sourceServerId(sourceServerId).clusterId(clusterId).build();
	}
}
