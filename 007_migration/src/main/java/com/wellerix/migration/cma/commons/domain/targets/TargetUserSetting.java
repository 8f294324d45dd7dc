/*
 * Persists one setting value for a cluster on a target server, identified by the composite key of
 * server id, cluster id and setting key. The cluster and setting-definition associations reuse
 * these columns and the cluster-type columns read-only. Equality and hashing both go by the three
 * key parts.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@IdClass(TargetUserSettingPK.class)
@Entity
public class TargetUserSetting {
    // PK
    @Id
    Long targetServerId;
    @Id
    String clusterId;
    @Id
    String settingKey;

    /**
     * Mapped to Hibernate's text type rather than a length-limited string column.
     */
    @Lob
    @Type(type="org.hibernate.type.TextType")
    String settingValue;
    String serviceDisplayName;

    String sourceClusterType;
    String targetClusterType;

    /**
     * Joined on this row's own targetServerId and clusterId, so it follows the key fields and is
     * never written through.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    TargetCluster targetCluster;

    /**
     * The definition is chosen by the setting key together with the source and target cluster
     * types, so changing those fields, not this object, changes which definition loads.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "settingKey", referencedColumnName = "settingKey", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterType", referencedColumnName = "sourceClusterType", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterType", referencedColumnName = "targetClusterType", insertable = false, updatable = false)
    })
    UserSettingDef userSettingDef;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetUserSetting that = (TargetUserSetting) o;
        // If any key part is null, the instances are unequal unless they are the same reference.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId)
                && clusterId != null && Objects.equals(clusterId, that.clusterId)
                && settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetServerId, clusterId, settingKey);
    }
}
