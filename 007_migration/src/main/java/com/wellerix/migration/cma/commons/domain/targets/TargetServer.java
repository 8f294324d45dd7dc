/*
 * Persists one migration target endpoint: connection details, admin and database credentials, SSH
 * options and install/validate flags, keyed by a generated id. The plain columns sourceServerId
 * and transitionTypeId are what gets written. The sourceServer and transitionType associations
 * reuse those columns read-only, and the clusters link is owned by TargetCluster.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Entity
public class TargetServer {
    /**
     * The database assigns this on insert, so it stays null on a builder-made instance until it is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy= GenerationType.IDENTITY)
    Long id;
    Long sourceServerId;
    String protocol;
    @Lob
    @Type(type="org.hibernate.type.TextType")
    String host;
    int port;
    String adminUser;
    String adminPwd;
    String cmDbType;
    @Lob
    @Type(type="org.hibernate.type.TextType")
    String cmDbHost;
    String cmDbName;
    String cmDbUser;

    boolean installCm;
    boolean validateCm;

    boolean configureSsh;
    boolean specifyPort;
    boolean specifyHosts;
    String targetHostnames;
    @Lob
    @Type(type="org.hibernate.type.TextType")
    String sshKey;
    String sshUser;
    int sshPort;
    boolean autoConfigureSsh;

    String apiVersion;
    String type;

    /**
     * Stored as the enum constant's name; the same column also backs the read-only transitionType
     * join below.
     */
    @Enumerated(EnumType.STRING)
    TransitionTypes transitionTypeId;

    /**
     * This is a read-only view of the sourceServerId column, so assigning a different object here
     * does not change the stored link; set sourceServerId instead.
     */
    @JsonManagedReference
    @ManyToOne
    @JoinColumn(name="sourceServerId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    SourceServer sourceServer;

    /**
     * Deleting a server also deletes its clusters through the cascade; the foreign key is mapped
     * on TargetCluster.targetServer.
     */
    @OneToMany(mappedBy = "targetServer", cascade= CascadeType.REMOVE)
    @ToString.Exclude
    List<TargetCluster> clusters;

    @JsonBackReference
    @ManyToOne
    @JoinColumn(name="transitionTypeId",insertable = false, updatable = false)
    TransitionType transitionType;

    @Transient
    public String getServerUrl() {
        return String.format("%s://%s:%d", this.protocol, this.host, this.port);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetServer that = (TargetServer) o;
        // An unsaved instance with a null id equals only itself, through the reference check
        // above.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The hash is constant per class, so it does not change when persist assigns the id.
        return getClass().hashCode();
    }
}
