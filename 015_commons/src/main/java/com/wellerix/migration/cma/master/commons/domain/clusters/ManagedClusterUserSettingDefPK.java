/*
 * Composite key for ManagedClusterUserSettingDef, whose field names and types must match that
 * entity's two @Id fields for @IdClass.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ManagedClusterUserSettingDefPK  implements Serializable {

    private ClusterTypeId clusterTypeId;
    private String settingKey;

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        // Uses plain getClass, so only exact ManagedClusterUserSettingDefPK instances can be
        // equal.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ManagedClusterUserSettingDefPK that = (ManagedClusterUserSettingDefPK) object;

        // Enum constants compare by identity, and two null settingKey values count as equal.
        return clusterTypeId == that.clusterTypeId &&
                Objects.equals(this.settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clusterTypeId, settingKey);
    }
}
