/*
 * Maps a plan-scoped record of a Spark application execution, keyed by five columns through
 * PlanSparkAppExecutionPK. The last three key columns double as the join to SparkAppExecution. The
 * row owns a set of property rows that are saved and deleted with it. Equality and hashing use
 * only the key values, after resolving Hibernate proxies to their entity class.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(PlanSparkAppExecutionPK.class)
public class PlanSparkAppExecution {
    @Id
    private Long planId;

    @Id
    private Integer planVersionNo;

    @Id
    private Long serverId;
    
    @Id
    private String clusterId;

    @Id
    private String executionId;

    @Column(columnDefinition = "TEXT")
    private String executionCommand;

    @Column(columnDefinition = "TEXT")
    private String generatedCommand;

    /**
     * Property rows follow every operation on this row and are deleted when dropped from the set;
     * excluding the set from toString and JSON keeps that output from touching the lazy
     * collection.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "planSparkAppExecution", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<PlanSparkAppExecutionProperty> planSparkAppExecutionProperties;

    /**
     * The serverId, clusterId and executionId join columns are read-only here, so those columns
     * are written only from the matching id fields, and reassigning this reference does not change
     * them.
     */
    @ToString.Exclude
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
        @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
        @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false)
    })
    SparkAppExecution sparkAppExecution;

    @Transient
    public PlanSparkAppExecutionPK getId(){
        return new PlanSparkAppExecutionPK(planId, planVersionNo, serverId, clusterId, executionId);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Unwraps a Hibernate proxy to its persistent class so that a proxy and a loaded instance
        // of the same entity are compared by key rather than rejected for differing classes.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy)o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy)this).getHibernateLazyInitializer().getPersistentClass() : getClass();
        if (thisEffectiveClass != oEffectiveClass)
            return false;
        PlanSparkAppExecution that = (PlanSparkAppExecution)o;
        // Any null key field on this side gives false, so two unsaved instances with identical
        // partial keys, e.g. executionId null, are equal only if they are the same object.
        return (getPlanId() != null &&
                Objects.equals(getPlanId(), that.getPlanId()) &&
                getPlanVersionNo() != null &&
                Objects.equals(getPlanVersionNo(), that.getPlanVersionNo()) &&
                getServerId() != null &&
                Objects.equals(getServerId(), that.getServerId()) &&
                getClusterId() != null &&
                Objects.equals(getClusterId(), that.getClusterId()) &&
                getExecutionId() != null &&
                Objects.equals(getExecutionId(), that.getExecutionId()));
    }

    @Override
    public final int hashCode() {
        // Hashes the same five fields that equals compares, so the result changes whenever a key
        // field is assigned.
        return Objects.hash(planId, planVersionNo, serverId, clusterId, executionId);
    }

}
