/*
 * Composite key for ManagedClusterUserSetting, holding the same three fields as that entity's @Id
 * fields so a row can be identified by one object.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ManagedClusterUserSettingPK implements Serializable {

    private Long serverId;

    private String clusterId;

    private String settingKey;

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }

        ManagedClusterUserSettingPK that = (ManagedClusterUserSettingPK) o;

        // Unlike ManagedClusterUserSettingDefPK, a null in any part makes two keys unequal, even
        // when both hold null there.
        return serverId != null && Objects.equals(serverId, that.serverId) &&
                clusterId != null && Objects.equals(clusterId, that.clusterId) &&
                settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields in the same order as the entity's hashCode.
        return Objects.hash(serverId, clusterId, settingKey);
    }
}
