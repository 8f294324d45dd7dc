/*
 * Persists a migration plan that links a source and a target managed cluster, each named by server
 * id and cluster id. The scalar columns are what gets written; the source, target and
 * latestVersion associations only read those same columns back as objects. Equality is proxy-aware
 * and id-based so plans stay stable in hash sets.
 */
package com.wellerix.migration.cma.master.commons.domain.plans;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.proxy.HibernateProxy;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class Plan {
    /**
     * Set by the database on insert, so it is null until the plan is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String description;

    private Long sourceServerId;
    private String sourceClusterId;
    private Long targetServerId;
    private String targetClusterId;

    @Enumerated(EnumType.STRING)
    private TransitionTypes type;
    private String transitionPluginId;
    private Integer latestVersionNo;

    /**
     * Read-only, because sourceServerId and sourceClusterId own these columns, so setting source
     * alone writes nothing. Excluded from toString so that printing a plan does not trigger a lazy
     * load.
     */
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private ManagedCluster source;

    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "targetServerId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private ManagedCluster target;

    /**
     * Cascade ALL: persisting, merging or removing a plan does the same to its settings.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "plan", cascade = CascadeType.ALL)
    private List<PlanUserSetting> planUserSettings;

    /**
     * Only removal cascades: deleting a plan deletes its versions, but new versions must be
     * persisted on their own.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "plan", cascade = CascadeType.REMOVE)
    private List<PlanVersion> versions;

    /**
     * Matches PlanVersion by this plan's id and latestVersionNo, so changing latestVersionNo
     * repoints this association.
     */
    @ToString.Exclude
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "id", referencedColumnName = "planId", insertable = false, updatable = false),
            @JoinColumn(name = "latestVersionNo", referencedColumnName = "planVersionNo", insertable = false, updatable = false)
    })
    private PlanVersion latestVersion;

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // A lazy proxy's runtime class is a generated subclass, so both sides are reduced to their
        // persistent class, which lets a proxy equal the loaded plan.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer()
                .getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy
                ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass()
                : this.getClass();
        if (thisEffectiveClass != oEffectiveClass)
            return false;
        Plan plan = (Plan) o;
        // Unsaved plans have a null id and so equal only themselves. getId() is used rather than
        // the field because a proxy's own fields stay unset.
        return getId() != null && Objects.equals(getId(), plan.getId());
    }

    /**
     * Hashes by class, not by id, so the hash does not change when an id is assigned after the
     * plan is already in a hash set.
     */
    @Override
    public final int hashCode() {
        return this instanceof HibernateProxy
                ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass().hashCode()
                : getClass().hashCode();
    }

    @Transient
    public ManagedClusterPK getSourceManagedClusterId() {
        return new ManagedClusterPK(sourceServerId, sourceClusterId);
    }

    @Transient
    public ManagedClusterPK getTargetManagedClusterId() {
        return new ManagedClusterPK(targetServerId, targetClusterId);
    }
}
