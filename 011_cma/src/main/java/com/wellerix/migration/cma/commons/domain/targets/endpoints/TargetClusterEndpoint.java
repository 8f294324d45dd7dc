/*
 * Maps a named endpoint of a target cluster to its list of values. The values sit in their own
 * table keyed by targetServerId, clusterId and name, and the owning TargetCluster is joined on the
 * first two of those columns.
 */
package com.wellerix.migration.cma.commons.domain.targets.endpoints;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.data.TargetClusterData;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * <p>
 * This entity extends the `TargetClusterData` superclass and represents the endpoint values configured for a given target cluster.
 * </p>
 *
 * @see TargetClusterData
 */
@Entity
@SuperBuilder
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterEndpoint extends TargetClusterData {
  /**
   * Loaded together with the entity rather than on first access; each string is one row holding
   * the three key columns plus endpointValue.
   */
  @ElementCollection
  @LazyCollection(LazyCollectionOption.FALSE)
  @CollectionTable(name = "TARGET_CLUSTER_ENDPOINT_VALUE",
          joinColumns = {@JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId"),
                  @JoinColumn(name = "clusterId", referencedColumnName = "clusterId"),
                  @JoinColumn(name = "name", referencedColumnName = "name")})
  @Column(name = "endpointValue")
  private List<String> endpointValues;

  @ManyToOne
  @JoinColumns({
          // Both join columns are read-only here, so their stored values come from the fields that
          // map the same columns elsewhere in the entity; assigning targetCluster alone does not
          // move the row to another cluster.
          @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
          @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)})
  private TargetCluster targetCluster;

}
