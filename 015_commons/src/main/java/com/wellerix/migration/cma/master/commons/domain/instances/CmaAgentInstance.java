/*
 * Stores one agent instance under its id, with its URLs, hostname, type, status and the set of
 * keys of the clusters it manages. The cluster keys live in their own table, joined on agent_id,
 * and load eagerly with the agent. The add and remove methods change that set in place, and
 * equality uses only the id.
 */
package com.wellerix.migration.cma.master.commons.domain.instances;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.proxy.HibernateProxy;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@ToString
public class CmaAgentInstance {
    @Id
    private String id;
    private String instanceUrl;
    private String instanceGrpcUrl;
    private String hostname;

    @Enumerated(EnumType.STRING)
    private CmaInstanceType instanceType;

    @Enumerated(EnumType.STRING)
    private CmaInstanceStatus status;

    private String statusMessage;

    /**
     * The builder defaults this to an empty set, but the setter and the all-args constructor can
     * still leave it null.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "cma_agent_managed_cluster",
            joinColumns = @JoinColumn(name = "agent_id"))
    @Builder.Default
    private Set<ManagedClusterPK> managedClusterIds = new HashSet<>();

    public void addManagedCluster(ManagedClusterPK clusterId) {
        // The set is created on the first add if it was left null; adding a key that is already
        // present changes nothing.
        if (managedClusterIds == null) {
            managedClusterIds = new HashSet<>();
        }
        managedClusterIds.add(clusterId);
    }

    public void removeManagedCluster(ManagedClusterPK clusterId) {
        // Removing from a null set does nothing instead of failing.
        if (managedClusterIds != null)
            managedClusterIds.remove(clusterId);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy thisHibernateProxy ? thisHibernateProxy.getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        CmaAgentInstance that = (CmaAgentInstance) o;
        // Two instances without an id are equal only if they are the same object.
        return getId() != null && Objects.equals(getId(), that.getId());
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the effective class, so every instance shares one value and it
        // stays the same when the id is set after the entity is put into a hash set.
        return this instanceof HibernateProxy hibernateProxy ? hibernateProxy.getHibernateLazyInitializer().getPersistentClass().hashCode() : getClass().hashCode();
    }
}
