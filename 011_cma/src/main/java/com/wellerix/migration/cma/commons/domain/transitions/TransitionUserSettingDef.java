/*
 * JPA entity for a user setting definition bound to one transition type and one pair of source and
 * target cluster types, adding a four-part key to what UserSettingDef holds. TransitionUserSetting
 * joins to it on the same four columns, so one definition row serves every setting row with that
 * key, type and cluster pair.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.settings.UserSettingDef;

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
@NoArgsConstructor
@Getter
@Setter
@SuperBuilder
@ToString
@AllArgsConstructor
@IdClass(TransitionUserSettingDefPK.class)
public class TransitionUserSettingDef extends UserSettingDef {

    @Id
    private String settingKey;
    /**
     * Kept as the enum name, the form TransitionUserSetting stores in the column it joins on.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;
    @Id
    private String sourceClusterType;
    @Id
    private String targetClusterType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and the loaded entity for the same
        // row compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionUserSettingDef that = (TransitionUserSettingDef) o;
        // Any null key field makes this false, so an entity with an incomplete key equals only
        // itself.
        return settingKey != null && Objects.equals(settingKey, that.settingKey) &&
                transitionTypeId != null && Objects.equals(transitionTypeId, that.transitionTypeId) &&
                sourceClusterType != null && Objects.equals(sourceClusterType, that.sourceClusterType) &&
                targetClusterType != null && Objects.equals(targetClusterType, that.targetClusterType);
    }

    @Override
    public int hashCode() {
        // Hashes the four fields equals compares; changing one while the entity sits in a hash set
        // loses it.
        return Objects.hash(settingKey, transitionTypeId, sourceClusterType, targetClusterType);
    }
}
