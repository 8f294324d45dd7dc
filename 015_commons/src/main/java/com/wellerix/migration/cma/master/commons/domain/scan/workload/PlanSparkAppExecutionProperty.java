/*
 * Maps one Spark application execution property row within a plan version, keyed by six columns
 * declared through the @IdClass. The key fields are the only writable copies of the join columns.
 * The two lazy many-to-one links reuse those columns read-only, reaching the execution-level
 * property row and the plan's execution row. Instances sort by sequenceId and are equal by full
 * key, with Hibernate proxies resolved to their entity class.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

@Entity
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@IdClass(PlanSparkAppExecutionPropertyPK.class)
@ToString
public class PlanSparkAppExecutionProperty implements Comparable<PlanSparkAppExecutionProperty>{
    @Id
    @Builder.Default
    private Long planId = 0L;
    @Id
    private Integer planVersionNo;
    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    private String executionId;
    @Id
    private String sequenceId;
    @Column(length = 2048)
    private String propertyName;

    @Column(columnDefinition = "TEXT")
    private String propertyValue;
    /**
     * Stored as the constant's name, so renaming a SparkAppLocationType constant no longer matches
     * rows saved under the old name.
     */
    @Enumerated(EnumType.STRING)
    private SparkAppLocationType locationType;


    @JsonIgnore
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Insertable and updatable are false because the id fields already write these columns;
        // setting the link object does not change the stored key.
        @JoinColumn(name="serverId", referencedColumnName="serverId", insertable=false, updatable=false),
        @JoinColumn(name="clusterId", referencedColumnName="clusterId", insertable=false, updatable=false),
        @JoinColumn(name="executionId", referencedColumnName="executionId", insertable=false, updatable=false),
        @JoinColumn(name="sequenceId", referencedColumnName="sequenceId",insertable=false, updatable=false)
    })
    SparkAppExecutionProperty sparkAppExecutionProperty;

    @JsonIgnore
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Joins on five key columns, all but sequenceId, so many property rows can share one
        // parent execution row.
        @JoinColumn(name="planId", referencedColumnName="planId", insertable=false, updatable=false),
        @JoinColumn(name="planVersionNo", referencedColumnName="planVersionNo", insertable=false, updatable=false),
        @JoinColumn(name="serverId", referencedColumnName="serverId", insertable=false, updatable=false),
        @JoinColumn(name="clusterId", referencedColumnName="clusterId",insertable=false, updatable=false),
        @JoinColumn(name="executionId", referencedColumnName="executionId", insertable=false, updatable=false),
    })
    PlanSparkAppExecution planSparkAppExecution;

    // Replaces everything up to the last ':' followed by slashes with a single '/'
    @Transient
    public String getPropertyValueAsFileWithoutPrefix(){
        return propertyValue.replaceAll("^.*:/+", "/");
    }

    @Override
    public int compareTo(PlanSparkAppExecutionProperty o) {
        // Plain String order on sequenceId alone, so "10" sorts before "9", and rows with the same
        // sequenceId compare as 0 whatever their other key fields.
        return this.sequenceId.compareTo(o.getSequenceId());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o) {
            return false;
        }

        // Unwraps Hibernate proxies to their persistent class, so a lazy proxy and a loaded
        // instance of the same row can be equal.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer()
            .getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy
            ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) {
            return false;
        }
        PlanSparkAppExecutionProperty that =  (PlanSparkAppExecutionProperty) o;
        // Any null key field makes the result false, so an object with an unset key equals only
        // itself.
        return getPlanId() != null && Objects.equals(getPlanId(), that.getPlanId())
            && getPlanVersionNo() != null && Objects.equals(getPlanVersionNo(), that.getPlanVersionNo())
            && getServerId() != null && Objects.equals(getServerId(), that.getServerId())
            && getClusterId() != null && Objects.equals(getClusterId(), that.getClusterId())
            && getExecutionId() != null && Objects.equals(getExecutionId(), that.getExecutionId())
            && getSequenceId() != null && Objects.equals(getSequenceId(), that.getSequenceId());

    }

    @Override
    public final int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(planId, planVersionNo, serverId, clusterId, executionId, sequenceId);
    }
}
