/*
 * Stores a migration target as a JPA entity keyed by server id plus cluster id, and serves as an
 * SSH configuration for it. The key columns are shared by the server and cluster relations, and
 * the type relation reuses the enum's column; all three are read-only, so only the scalar fields
 * write them. Credentials whose name equals viewId are loaded eagerly, and the SSH getters read
 * the key and user from the first SSH_KEY credential.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.ansible.SshConfig;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.settings.SshSettingType;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.CascadeType;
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

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@IdClass(TargetPK.class)
public class Target implements SshConfig, Serializable {

    @Id
    private Long targetServerId;

    @Id
    private String targetClusterId;

    private String viewId;

    private String name;

    private int sshPort;

    private boolean autoConfigureSsh;

    @Enumerated(EnumType.STRING)
    private SshSettingType sshSettingType;

    @Enumerated(EnumType.STRING)
    private TargetTypeId targetTypeId;

    /**
     * The join column is the same one the targetTypeId enum writes, so changing the type means
     * setting the enum; Jackson leaves this back reference out when serializing.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "targetTypeId", referencedColumnName = "type", insertable = false, updatable = false)
    private TargetType targetType;

    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "targetServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private TargetServer targetServer;

    /**
     * Finds the cluster by this target's server id and cluster id together, reusing the key
     * columns, so it cannot be set through this field.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "targetServerId",referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterId",referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private TargetCluster targetCluster;

    @OneToMany(mappedBy = "target")
    private List<Transition> transitions;

    /**
     * Removing a target also removes its user settings; transitions are not cascaded.
     */
    @OneToMany(mappedBy = "target", cascade = CascadeType.REMOVE)
    private List<TargetUserSetting> targetUserSettings;

    // Credentials are linked by their name matching this target's viewId
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "name", referencedColumnName = "viewId", insertable = false, updatable = false)
    private Set<Credential> credentials;

    /**
     * Marked transient so JPA maps no column for it; each call builds a new key.
     */
    @Transient
    public TargetPK getTargetId() {
        return TargetPK.builder()
                .targetServerId(targetServerId)
                .targetClusterId(targetClusterId)
                .build();
    }

    @Override
    @Transient
    public String getSshKey() {
        // Returns null when credentials is null or holds no SSH_KEY credential; with several
        // SSH_KEY entries, the set's iteration order decides which one is used.
        return credentials != null ? credentials.stream()
                .filter(c -> CredentialType.SSH_KEY.equals(c.getType()))
                .findFirst()
                .map(Credential::getSecretKey)
                .orElse(null) : null;
    }

    @Override
    @Transient
    public String getSshUser() {
        // Uses the same filter as getSshKey, so the user is the access key stored beside that
        // secret key.
        return credentials != null ? credentials.stream()
                .filter(c -> CredentialType.SSH_KEY.equals(c.getType()))
                .findFirst()
                .map(Credential::getAccessKey)
                .orElse(null) : null;
    }
}
