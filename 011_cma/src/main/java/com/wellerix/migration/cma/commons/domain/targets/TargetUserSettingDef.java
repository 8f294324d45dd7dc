/*
 * A JPA entity extending UserSettingDef whose identity is the pair of target type and setting key,
 * mapped through the TargetUserSettingDefPK id class, with equality and hashing based only on that
 * pair.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.settings.UserSettingDef;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;

@Entity
@IdClass(TargetUserSettingDefPK.class)
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Getter
@Setter
@ToString
public class TargetUserSettingDef extends UserSettingDef {
    /**
     * Stored as the enum constant name, so renaming a TargetTypeId constant changes the persisted
     * value.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private TargetTypeId targetTypeId;
    
    @Id
    private String settingKey;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy can equal its loaded entity.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        TargetUserSettingDef that = (TargetUserSettingDef) o;
        // While either key field is null, an instance equals only itself.
        return settingKey != null && Objects.equals(settingKey, that.settingKey) &&
               targetTypeId != null && Objects.equals(targetTypeId, that.targetTypeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(settingKey, targetTypeId);
    }
}
