/*
 * Maps a source, identified by a server id and a cluster id, as a JPA entity that also serves as
 * an SSH configuration. Its type, server and cluster links are read-only views of its own key and
 * type columns. Credentials are loaded eagerly by matching its viewId, and the SSH getters take
 * the user and key from the first SSH_KEY credential found.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.ansible.SshConfig;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.settings.SshSettingType;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@IdClass(SourcePK.class)
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Source implements SshConfig, Serializable {
  /**
   * Together with sourceClusterId this forms the composite key declared by SourcePK; getSourceId
   * rebuilds that key from both fields.
   */
  @Id
  private Long sourceServerId;
  
  @Id
  private String sourceClusterId;
  
  @Enumerated(EnumType.STRING)
  private SourceTypeId sourceTypeId;
  
  private String name;
  
  private String viewId;

  private int sshPort;
  
  private boolean autoConfigureSsh;
  
  @Enumerated(EnumType.STRING)
  private SshSettingType sshSettingType;
  
  /**
   * Not insertable or updatable, so changing the type means setting sourceTypeId; Jackson leaves
   * these back-reference fields out when serializing.
   */
  @JsonBackReference
  @ManyToOne
  @JoinColumn(name = "sourceTypeId", referencedColumnName = "type",
  insertable = false, updatable = false)
  private SourceType sourceType;
  
  @JsonBackReference
  @ManyToOne
  @JoinColumn(name = "sourceServerId", referencedColumnName = "id",
  insertable = false, updatable = false)
  private SourceServer sourceServer;
  
  /**
   * The cluster is matched on both key columns, so it is found only when server and cluster ids
   * both match.
   */
  @JsonBackReference
  @ManyToOne
  @JoinColumns({@JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId",
  insertable= false, updatable = false), @JoinColumn(name = "sourceClusterId", referencedColumnName = "clusterId",
  insertable= false, updatable = false)})
  private SourceCluster sourceCluster;

  @OneToMany(mappedBy = "source")
  private List<Transition> transitions;

  /**
   * Credentials whose name column equals this source's viewId are joined here and fetched eagerly.
   */
  @OneToMany(fetch = FetchType.EAGER)
  @JoinColumn(name = "name", referencedColumnName = "viewId",
  insertable= false, updatable = false)
  private Set<Credential> credentials;

  @Transient
  public SourcePK getSourceId() {
    return SourcePK.builder()
        .sourceServerId(sourceServerId)
        .sourceClusterId(sourceClusterId)
        .build();
  }
  
  @Override
  @Transient
  public String getSshKey() {
    // Returns null when credentials is null or holds no SSH_KEY entry; with several such entries,
    // Set iteration order picks one.
    return credentials != null ? credentials.stream()
        .filter(c -> CredentialType.SSH_KEY.equals(c.getType())).findFirst()
        .map(Credential::getSecretKey).orElse(null) : null;
  }
  
  @Override
  @Transient
  public String getSshUser() {
    // Applies the same filter as getSshKey, but reads the access key instead of the secret key.
    return credentials != null ? credentials.stream()
        .filter(c -> CredentialType.SSH_KEY.equals(c.getType())).findFirst()
        .map(Credential::getAccessKey).orElse(null) : null;
  }
}
