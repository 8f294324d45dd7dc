/*
 * Maps one user setting for one managed cluster, keyed by serverId, clusterId and settingKey, with
 * the value stored as unbounded TEXT. The key columns are reused by two read-only joins. serverId
 * and clusterId lead to the owning ManagedCluster. settingKey and clusterTypeId lead to the
 * matching ManagedClusterUserSettingDef.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(ManagedClusterUserSettingPK.class)
public class ManagedClusterUserSetting {

    @Id
    private Long serverId;

    @Id
    private String clusterId;

    @Id
    private String settingKey;

    @Column(columnDefinition = "TEXT")
    private String settingValue;

    private String serviceDisplayName;

    @Enumerated(EnumType.STRING)
    private ClusterTypeId clusterTypeId;

    /**
     * Left out of the Lombok toString, so printing a setting does not also print its cluster.
     */
    @ToString.Exclude
    @ManyToOne
    @JoinColumns({
            // Not insertable or updatable because the @Id fields already write these columns, so
            // this association only reads them.
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private ManagedCluster managedCluster;

    @OneToOne
    @JoinColumns({
            // The definition resolves only when clusterTypeId is set, since it is half of this
            // join.
            @JoinColumn(name = "settingKey", referencedColumnName = "settingKey", insertable = false, updatable = false),
            @JoinColumn(name = "clusterTypeId", referencedColumnName = "clusterTypeId", insertable = false, updatable = false)
    })
    private ManagedClusterUserSettingDef managedClusterUserSettingDef;

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // Hibernate.getClass unwraps lazy proxies, so a proxy and its loaded row compare by key
        // instead of by class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }

        ManagedClusterUserSetting that = (ManagedClusterUserSetting) o;

        // A null key part makes this false, so an entity without keys equals only itself.
        return serverId != null && Objects.equals(serverId, that.serverId) &&
                clusterId != null && Objects.equals(clusterId, that.clusterId) &&
                settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverId, clusterId, settingKey);
    }

    @Transient
    public ManagedClusterUserSettingPK getId() {
        // A new key object is built from the current fields on each call.
        return new ManagedClusterUserSettingPK(serverId, clusterId, settingKey);
    }
}
