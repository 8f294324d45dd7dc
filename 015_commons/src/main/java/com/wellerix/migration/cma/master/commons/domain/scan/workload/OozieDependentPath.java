/*
 * Records that an Oozie workflow path depends on another path, per server and cluster, as a JPA
 * entity keyed on all four fields through OozieDependentPathPK. The workflow path is hashed into
 * workflowHashedPath before each insert or update. That hash, with serverId and clusterId, links
 * the row to the OozieJobDefinition whose hashedPath matches.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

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
@IdClass(OozieDependentPathPK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieDependentPath {
  @Id
  private Long serverId;
  @Id
  private String clusterId;
  @Id
  @Column
  private String workflowPath;
  @Id
  @Column
  private String dependentPath;

  @Column(length = 64)
  private String workflowHashedPath;

  @ManyToOne
  @JoinColumns({
      // This is a read-only join driven by the scalar key fields, so assigning oozieJobDefinition
      // alone changes no stored column. The association is also left out of JSON output.
      @JoinColumn(name = "serverId", referencedColumnName = "serverId",
          insertable = false, updatable = false),
      @JoinColumn(name = "clusterId", referencedColumnName = "clusterId",
          insertable = false, updatable = false),
      @JoinColumn(name = "workflowHashedPath", referencedColumnName = "hashedPath",
          insertable = false, updatable = false)})
  @JsonIgnore
  @ToString.Exclude
  private OozieJobDefinition oozieJobDefinition;

  @PrePersist
  @PreUpdate
  void computeHashedPath() {
    workflowHashedPath = PathUtils.hashPath(workflowPath);
  }
}
