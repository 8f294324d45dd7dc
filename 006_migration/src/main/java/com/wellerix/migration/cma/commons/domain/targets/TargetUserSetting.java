/*
 * Stores one user-chosen setting value for one cluster on one target server, keyed by server id,
 * cluster id and setting key through TargetUserSettingPK. The entity also carries a copy of the
 * transition type and the source and target cluster types. Together with the setting key, those
 * values resolve the matching UserSettingDef row, while server and cluster id resolve the owning
 * TargetCluster.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Entity
@IdClass(TargetUserSettingPK.class)
@lombok.Getter
@lombok.Setter
@lombok.ToString
public class TargetUserSetting{

    @Id
    private Long targetServerId;
    
    @Id
    private String clusterId;

    @Id
    private String settingKey;

    /**
     * The value is mapped as unbounded text rather than a length-limited varchar, so long setting
     * values fit.
     */
    @Lob
    @Type(type="org.hibernate.type.TextType")
    private String settingValue;

    
    private String serviceDisplayName;

    /**
     * Persisted as the enum constant's name, so renaming a TransitionTypes constant breaks
     * existing rows and the definition join.
     */
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;

    private String sourceClusterType;

    private String targetClusterType;

    /**
     * Both join columns are read-only, so the scalar key fields own those columns; assigning a
     * different TargetCluster here does not change what is stored.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "targetServerId",referencedColumnName = "targetServerId",insertable = false,updatable = false),
            @JoinColumn(name = "clusterId"     ,referencedColumnName = "clusterId"     ,insertable = false,updatable = false)
    })
    private TargetCluster targetCluster;

    /**
     * Read-only join on the four copied fields: to point this setting at another definition,
     * change transitionTypeId, sourceClusterType or targetClusterType, not this reference.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "settingKey"      ,referencedColumnName ="settingKey"      ,insertable = false,updatable = false),
            @JoinColumn(name = "transitionTypeId",referencedColumnName = "transitionTypeId",insertable = false,updatable = false),
            @JoinColumn(name = "sourceClusterType",referencedColumnName ="sourceClusterType" ,insertable = false,updatable = false),
            @JoinColumn(name = "targetClusterType",referencedColumnName = "targetClusterType",insertable = false,updatable = false) ,
    })
    private UserSettingDef userSettingDef;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazily loaded proxy still equals its real
        // entity.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetUserSetting that = (TargetUserSetting) o;
        // Equality needs every key field of this instance to be non-null. For example, two
        // instances with server 7, cluster "c1" and key "k" are equal, but two unsaved instances
        // with null keys are not, unless they are the same object.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId) &&
                clusterId != null && Objects.equals(clusterId,that.clusterId)&&
                settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        // Built from the same three key fields as equals, so set them before putting the entity in
        // a hash-based collection.
        return Objects.hash(targetServerId, clusterId,settingKey);
    }


      @lombok.Builder
    public TargetUserSetting(Long targetServerId, String clusterId, String settingKey, String settingValue, String serviceDisplayName, TransitionTypes transitionTypeId, String sourceClusterType, String targetClusterType, TargetCluster targetCluster, UserSettingDef userSettingDef) {
        this.targetServerId = targetServerId;
        this.clusterId = clusterId;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
        this.serviceDisplayName = serviceDisplayName;
        this.transitionTypeId = transitionTypeId;
        this.sourceClusterType = sourceClusterType;
        this.targetClusterType = targetClusterType;
        this.targetCluster = targetCluster;
        this.userSettingDef = userSettingDef;
    }

    /**
     * No-argument constructor for JPA to instantiate entities when loading rows.
     */
    public TargetUserSetting() {
    }
}
