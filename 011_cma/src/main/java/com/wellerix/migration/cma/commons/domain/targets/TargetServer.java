/*
 * Maps a target server row, told apart from other Server rows by the discriminator value "target",
 * holding its connection, CM database and SSH settings plus option flags. Links to the source
 * server and the transition type each come from a plain column field (sourceServerId,
 * transitionTypeId) read by a join that cannot insert or update. So a link changes only through
 * that column field, never by assigning the object. Credentials load eagerly, clusters are deleted
 * along with the server, and equality rests on the database id.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.Server;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Entity
@DiscriminatorValue("target")
public class TargetServer extends Server {

    private Long sourceServerId;

    /**
     * Matches each credential's name column to this row's serverUrl column, loaded with every
     * fetch of the server and never written through this field.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "name", referencedColumnName = "serverUrl", insertable = false, updatable = false)
    private Set<Credential> credentials;

    private String protocol;

    /**
     * Mapped as long text through LONG32VARCHAR, so host values are not held to the default string
     * column length.
     */
    @Lob @JdbcTypeCode(SqlTypes.LONG32VARCHAR)
    private String host;

    /**
     * A primitive, so it reads 0 rather than null when never set.
     */
    private int port;

    private String adminUser;

    private String adminPwd;

    private String cmDbType;

    @Lob @JdbcTypeCode(SqlTypes.LONG32VARCHAR)
    private String cmDbHost;

    private String cmDbName;

    private String cmDbUser;

    /**
     * Auto Install CM.
     */
    private boolean installCm;

    /**
     * Validate CM.
     */
    private boolean validateCm;

    /**
     * Configure SSH.
     */
    private boolean configureSsh;

    /**
     * Specify TCP port of that target CM server.
     */
    private boolean specifyPort;

    /**
     * Specify target hosts.
     */
    private boolean specifyHosts;

    /**
     * Specify target CM server URL.
     */
    private boolean specifyServerUrl;

    /**
     * Target hosts.
     */
    private String targetHostnames;

    /**
     * Stored as long text like host, since an SSH key can be far longer than a default string
     * column.
     */
    @Lob @JdbcTypeCode(SqlTypes.LONG32VARCHAR)
    private String sshKey;

    private String sshUser;

    private int sshPort;

    /**
     * Whether user configure SSH automatically.
     */
    private boolean autoConfigureSsh;

    private String apiVersion;

    private String type;

    /**
     * Persists the enum constant's name, so renaming a constant leaves existing rows unreadable.
     */
    @Enumerated(value = EnumType.STRING)
    private TransitionTypes transitionTypeId;

    /**
     * Read-only join on sourceServerId, so setting this object alone persists nothing. It is left
     * out of toString so printing a target does not pull in the source server.
     */
    @JsonManagedReference
    @ManyToOne
    @JoinColumn(name = "sourceServerId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    private SourceServer sourceServer;

    /**
     * Owned by TargetCluster.targetServer, and removing this server removes its clusters too. It
     * is left out of toString so printing does not force the collection to load.
     */
    @OneToMany(mappedBy = "targetServer", cascade = CascadeType.REMOVE)
    @ToString.Exclude
    private List<TargetCluster> clusters;

    /**
     * Omitted when serialized to JSON as the back side of the link, and read-only on the
     * transitionTypeId column.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "transitionTypeId", insertable = false, updatable = false)
    private TransitionType transitionType;

    private Long clonedFromId;

    /**
     * Sets only the scalar settings, leaving credentials, the relationship fields, clonedFromId
     * and the inherited id unset.
     */
    public TargetServer(Long sourceServerId, String protocol, String host, int port, String adminUser, String adminPwd,
            String cmDbType, String cmDbHost, String cmDbName, String cmDbUser, boolean installCm, boolean validateCm,
            boolean configureSsh, boolean specifyPort, boolean specifyHosts, boolean specifyServerUrl,
            String targetHostnames, String sshKey, String sshUser, int sshPort, boolean autoConfigureSsh,
            String apiVersion, String type, TransitionTypes transitionTypeId) {
        this.sourceServerId = sourceServerId;
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.adminUser = adminUser;
        this.adminPwd = adminPwd;
        this.cmDbType = cmDbType;
        this.cmDbHost = cmDbHost;
        this.cmDbName = cmDbName;
        this.cmDbUser = cmDbUser;
        this.installCm = installCm;
        this.validateCm = validateCm;
        this.configureSsh = configureSsh;
        this.specifyPort = specifyPort;
        this.specifyHosts = specifyHosts;
        this.specifyServerUrl = specifyServerUrl;
        this.targetHostnames = targetHostnames;
        this.sshKey = sshKey;
        this.sshUser = sshUser;
        this.sshPort = sshPort;
        this.autoConfigureSsh = autoConfigureSsh;
        this.apiVersion = apiVersion;
        this.type = type;
        this.transitionTypeId = transitionTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps proxies, so a lazy proxy and a loaded instance of the same
        // row compare by their real entity class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }
        TargetServer that = (TargetServer) o;
        // A server with a null id is equal only to itself, so two unsaved instances never count as
        // the same row.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes by class alone, so the value does not change when persisting assigns the id and a
        // set member stays findable. The cost is that every TargetServer lands in one bucket.
        return getClass().hashCode();
    }
}
