/*
 * JPA entity for one Oozie job definition, keyed by server id, cluster id and a hash of its path.
 * Before each insert or update, the hash is recomputed from the stored path. Label versions and
 * the four kinds of path rows link back to this entity through that three-part key. Equality and
 * hashing use only those key fields.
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
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(OozieJobDefinitionPK.class)
public class OozieJobDefinition {
  @Id
  private Long serverId;
  @Id
  private String clusterId;
  /**
   * Set by computeHashedPath from path, so callers set path rather than this field. The fixed
   * 64-character column lets the key stay short while path itself may reach 4096 characters.
   */
  @Id
  @Column(length = 64)
  private String hashedPath;
  @Column(length = 4096)
  private String path;

  private String type;
  private String name;
  private Integer runs;
  private String users;
  private Long rmPolicyId;
  @Column(columnDefinition = "TEXT")
  private String config;
  @Column(columnDefinition = "TEXT")
  private String definition;

  /**
   * These join columns are neither insertable nor updatable, so the link is written only through
   * the matching id fields on each OozieJobDefinitionLabels row.
   */
  @JsonIgnore
  @OneToMany
  @JoinColumns({@JoinColumn(name = "oozieJobDefinitionServerId", referencedColumnName = "serverId", insertable = false, updatable = false),
      @JoinColumn(name = "oozieJobDefinitionClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
      @JoinColumn(name = "oozieJobDefinitionHashedPath", referencedColumnName = "hashedPath", insertable = false, updatable = false)})
  @ToString.Exclude
  Set<OozieJobDefinitionLabels> labelVersions;

  /**
   * The child's oozieJobDefinition field owns this link. JsonIgnore and ToString.Exclude keep
   * serialization and toString from walking into child rows.
   */
  @JsonIgnore
  @OneToMany(mappedBy = "oozieJobDefinition")
  @ToString.Exclude
  List<OozieHiveSqlPath> oozieHiveSQLPaths;

  @JsonIgnore
  @OneToMany(mappedBy = "oozieJobDefinition")
  @ToString.Exclude
  List<OozieDependentPath> oozieDependentPaths;

  @JsonIgnore
  @OneToMany(mappedBy = "oozieJobDefinition")
  @ToString.Exclude
  List<OozieWorkflowPath> oozieWorkflowPaths;

  @JsonIgnore
  @OneToMany(mappedBy = "oozieJobDefinition")
  @ToString.Exclude
  List<OozieCoordinatorPath> oozieCoordinatorPaths;

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    OozieJobDefinition that = (OozieJobDefinition) o;
    // Before the first persist, hashedPath is still null unless set by hand. So two unsaved
    // instances with equal server and cluster ids compare equal even when their paths differ.
    return Objects.equals(serverId, that.serverId) && Objects.equals(clusterId, that.clusterId)
        && Objects.equals(hashedPath, that.hashedPath);
  }

  @PrePersist
  @PreUpdate
  void computeHashedPath() {
    // Runs on both insert and update, so the written hash always matches the current path.
    hashedPath = PathUtils.hashPath(path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(serverId, clusterId, hashedPath);
  }
}
