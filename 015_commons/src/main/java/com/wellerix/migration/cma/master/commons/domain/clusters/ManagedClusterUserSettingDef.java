/*
 * Maps the definition of a user setting for one cluster type, keyed by clusterTypeId and
 * settingKey on top of what UserSettingDef holds. ManagedClusterUserSetting joins to it through
 * these same two columns.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import com.wellerix.migration.cma.master.commons.domain.settings.UserSettingDef;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(ManagedClusterUserSettingDefPK.class)
public class ManagedClusterUserSettingDef extends UserSettingDef {

    /**
     * Stored as the enum name, the same way ManagedClusterUserSetting stores clusterTypeId, so the
     * join values match.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private ClusterTypeId clusterTypeId;

    @Id
    private String settingKey;

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }

        ManagedClusterUserSettingDef that = (ManagedClusterUserSettingDef) o;

        // True only when both key parts are non-null and equal, and Hibernate.getClass lets a lazy
        // proxy equal its loaded row.
        return settingKey != null && Objects.equals(settingKey, that.settingKey) &&
                clusterTypeId != null && Objects.equals(clusterTypeId, that.clusterTypeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(settingKey, clusterTypeId);
    }
}
