package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(TargetClusterPK.class)
public class TargetCluster {
    @Id
    private Long targetServerId;
    @Id
    private String clusterId;
    private Long sourceServerId;
    private String sourceClusterId;
    private String clouderaRuntimeVersion;
    private String clouderaRuntimeFullVersion;
    private String environmentName;

    /**
     * Read-only view: the targetServerId column is written through the id field above, so set that
     * field, not this one.
     */
    @ManyToOne
    @JoinColumn(name = "targetServerId", insertable = false, updatable = false)
    private TargetServer targetServer;

    /**
     * Cascade ALL persists and removes hosts with the cluster. It is excluded from toString
     * because each host's toString prints this cluster back.
     */
    @OneToMany(mappedBy = "targetCluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JsonManagedReference
    @ToString.Exclude
    private Set<TargetClusterHost> hosts;

    @OneToMany(mappedBy = "targetCluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JsonManagedReference
    @ToString.Exclude
    private Set<TargetUserSetting> userSettings;

    /**
     * Read-only; set sourceServerId and sourceClusterId to change which source cluster is linked.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private SourceCluster sourceCluster;

    @Transient
    public TargetClusterPK getTargetClusterPK() {
        return TargetClusterPK.builder()
                .targetServerId(this.targetServerId)
                .clusterId(this.clusterId)
                .build();
    }

    /**
     * Hibernate.getClass unwraps proxies, so a lazy proxy equals its loaded entity. An instance
     * with a null key part never equals any other instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetCluster that = (TargetCluster) o;
        return this.targetServerId != null && Objects.equals(this.targetServerId, that.targetServerId)
                && this.clusterId != null && Objects.equals(this.clusterId, that.clusterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.targetServerId, this.clusterId);
    }
}
