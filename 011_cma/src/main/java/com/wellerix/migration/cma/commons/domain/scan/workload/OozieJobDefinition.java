package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.wellerix.migration.cma.commons.domain.label.Label;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * An Oozie job (workflow, coordinator or bundle) found by the workload scan of a source cluster.
 */
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(OozieJobDefinitionPK.class)
public class OozieJobDefinition {

  /**
   * The Hadoop setting that points a job at a credential store (jceks) for its secrets.
   */
  public static final String CREDENTIAL_PROVIDER_PATH = "hadoop.security.credential.provider.path";

  @Id
  private Long sourceServerId;
  @Id
  private String sourceClusterId;
  @Id
  @Column(columnDefinition = "TEXT")
  private String path;

  private String type;
  private String name;
  private Integer runs;
  @Column(columnDefinition = "TEXT")
  private String users;
  @Column(columnDefinition = "TEXT")
  private String config;
  @Column(columnDefinition = "TEXT")
  private String definition;

  /**
   * The replication policy created for the job's data, if any.
   */
  private Long rmPolicyId;

  @JsonIgnore
  @ToString.Exclude
  @ManyToMany(mappedBy = "oozieJobDefinitions")
  private Set<Label> labels;

  @JsonIgnore
  @ToString.Exclude
  @OneToMany(mappedBy = "oozieJobDefinition")
  private List<OozieHiveSqlPath> oozieHiveSQLPaths;

  @JsonIgnore
  @ToString.Exclude
  @OneToMany(mappedBy = "oozieJobDefinition")
  private List<OozieWorkflowPath> oozieWorkflowPaths;

  @JsonIgnore
  @ToString.Exclude
  @OneToMany(mappedBy = "oozieJobDefinition")
  private List<OozieCoordinatorPath> oozieCoordinatorPaths;

  @JsonIgnore
  @ToString.Exclude
  @OneToMany(mappedBy = "oozieJobDefinition")
  private List<OozieDependentPath> oozieDependentPaths;

  /**
   * True when the job's configuration or definition names a Hadoop credential store, so the
   * target needs one too.
   */
  public boolean requiresHadoopCredentialStore() {
    return Stream.of(config, definition)
        .filter(Objects::nonNull)
        .anyMatch(text -> text.contains(CREDENTIAL_PROVIDER_PATH));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    OozieJobDefinition that = (OozieJobDefinition) o;
    return Objects.equals(sourceServerId, that.sourceServerId) && Objects.equals(sourceClusterId, that.sourceClusterId)
        && Objects.equals(path, that.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sourceServerId, sourceClusterId, path);
  }
}
