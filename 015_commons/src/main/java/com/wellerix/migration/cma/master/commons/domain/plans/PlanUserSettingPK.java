/*
 * Serves as the composite identifier of PlanUserSetting, and its field names must match that
 * entity's @Id fields. Equality requires both fields to be non-null, so two keys with a missing
 * field are never equal. getEntityId exposes planId as the owning entity's id for UserSettingId.
 */
package com.wellerix.migration.cma.master.commons.domain.plans;

import com.wellerix.migration.cma.master.commons.settings.UserSettingId;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PlanUserSettingPK implements Serializable, UserSettingId<Long, String> {
    private String settingKey;
    private Long planId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike the entity, this compares fields directly, since key objects are plain values
        // rather than proxies.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        PlanUserSettingPK that = (PlanUserSettingPK) o;
        return planId != null && Objects.equals(planId, that.planId) &&
                settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(planId, settingKey);
    }

    @Override
    public Long getEntityId() {
        return planId;
    }
}
