/*
 * Records that an Oozie bundle path contains a given coordinator path, per server and cluster, as
 * a JPA entity keyed on all four fields through OozieCoordinatorPathPK. Before each write, the
 * bundle path is hashed into bundleHashedPath. That hash, with serverId and clusterId, links the
 * row to the OozieJobDefinition whose hashedPath matches.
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

@Entity
@IdClass(OozieCoordinatorPathPK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieCoordinatorPath {
  @Id
  private Long serverId;
  @Id
  private String clusterId;
  @Id
  @Column
  private String bundlePath;
  @Id
  @Column
  private String coordinatorPath;

  @Column(length = 64)
  private String bundleHashedPath;

  @ManyToOne
  @JoinColumns({
      // This is a read-only join: its stored columns come from the scalar fields, so assigning
      // oozieJobDefinition by itself changes no column.
      @JoinColumn(name = "serverId", referencedColumnName = "serverId",
          insertable = false, updatable = false),
      @JoinColumn(name = "clusterId", referencedColumnName = "clusterId",
          insertable = false, updatable = false),
      @JoinColumn(name = "bundleHashedPath", referencedColumnName = "hashedPath",
          insertable = false, updatable = false)})
  @ToString.Exclude
  private OozieJobDefinition oozieJobDefinition;

  /**
   * Runs before insert and every update, overwriting bundleHashedPath so the join hash always
   * follows bundlePath.
   */
  @PrePersist
  @PreUpdate
  void computeHashedPath() {
    bundleHashedPath = PathUtils.hashPath(bundlePath);
  }
}
