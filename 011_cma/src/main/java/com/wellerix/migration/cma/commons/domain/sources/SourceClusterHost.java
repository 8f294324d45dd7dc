/*
 * JPA entity for one host of a source cluster, keyed by server id, cluster id and host name
 * through SourceClusterHostPK. Its parent cluster is joined on the first two key columns, which
 * the cluster uses to list and cascade to its hosts.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(SourceClusterHostPK.class)
public class SourceClusterHost {
	@Id
	private Long sourceServerId;
	@Id
	private String clusterId;
	@Id
	private String hostName;
	@JsonBackReference
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
			@JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
	})
	private SourceCluster sourceCluster;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
		SourceClusterHost that = (SourceClusterHost) o;
		// Equality needs all three keys non-null and matching, so two hosts with a null key field
		// are never equal unless they are the same instance.
		return sourceServerId != null && Objects.equals(sourceServerId, that.sourceServerId) &&
				clusterId != null && Objects.equals(clusterId, that.clusterId) &&
				hostName != null && Objects.equals(hostName, that.hostName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourceServerId, clusterId, hostName);
	}
}
