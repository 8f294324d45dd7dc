/*
 * The composite key class named by TargetUserSettingDef's @IdClass, whose two fields mirror the
 * entity's @Id fields. JPA compares keys through the value-based equals and hashCode.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
@ToString
public class TargetUserSettingDefPK implements Serializable {
    private TargetTypeId targetTypeId;

    private String settingKey;

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        TargetUserSettingDefPK that = (TargetUserSettingDefPK) object;
        // Enum constants are singletons, so == suffices here, and unlike the entity, null fields
        // on both sides count as equal.
        return this.targetTypeId == that.targetTypeId &&
               Objects.equals(this.settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetTypeId, settingKey);
    }
}
