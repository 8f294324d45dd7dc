/*
 * Serves as the composite identifier class named by TargetUserSetting's @IdClass. Its field names
 * and types match that entity's three @Id fields, and the class is Serializable as JPA requires.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.Hibernate;

@lombok.Getter
@lombok.Setter
@lombok.ToString
public class TargetUserSettingPK implements Serializable{

    private Long targetServerId;
    private String clusterId;
    private String settingKey;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class test and the non-null checks below treat an id with any null field as equal
        // only to itself.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetUserSettingPK that = (TargetUserSettingPK) o;
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId) &&
                clusterId != null && Objects.equals(clusterId,that.clusterId)&&
                settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetServerId, clusterId,settingKey);
    }

    public TargetUserSettingPK() {
    }
}
