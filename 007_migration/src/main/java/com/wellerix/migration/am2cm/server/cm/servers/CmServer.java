/*
 * JPA entity holding the connection, admin credentials, database settings and SSH settings for a
 * CM server that is tied to one Ambari server row. The link to Ambari is written only through the
 * ambariServerId column, while the ambariServer association maps that same column read-only. The
 * clusters list is owned by the CmCluster side, and those clusters are deleted along with the
 * server. Two instances are equal only when both have the same database id.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Getter
@Setter
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class CmServer {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Foreign key that is actually persisted; the ambariServer association below maps the same
     * column with insertable and updatable false, so change this field to relink a server.
     */
    private Long ambariServerId;
    private String protocol;
    private String host;
    private int port;
    private String adminUser;
    private String adminPwd;
    private String cmDbType;
    private String cmDbHost;
    private String cmDbName;
    private String cmDbUser;
    private boolean installCm;
    private boolean validateCm;
    private boolean configureSsh;
    /**
     * Mapped as a large text column.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String sshKey;
    private String sshUser;
    private int sshPort;
    private boolean autoConfigureSsh;
    private String apiVersion;

    /**
     * Excluded from toString, so printing a server does not pull in the linked Ambari server.
     */
    @ToString.Exclude
    @JsonManagedReference
    @ManyToOne
    @JoinColumn(name = "ambariServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private AmbariServer ambariServer;

    /**
     * Mapped by the cmServer field of CmCluster; removing a CmServer through JPA also removes
     * these clusters.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "cmServer", cascade = CascadeType.REMOVE)
    private List<CmCluster> clusters;

    /**
     * Hibernate.getClass unwraps proxies, so a lazy proxy equals its loaded entity. An unsaved
     * instance has a null id and equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
            return false;
        CmServer cmServer = (CmServer) o;
        return id != null && Objects.equals(id, cmServer.id);
    }

    /**
     * Constant per class, so the hash stays the same when an id is assigned on save and sets stay
     * consistent.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Transient
    public String getServerUrl() {
        return String.format("%s://%s:%d", protocol, host, port);
    }

}
