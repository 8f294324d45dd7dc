/*
 * Extends the general UserSettingDef with a four-part key for one cluster command. equals and
 * hashCode use only the four @Id fields and skip the inherited ones, so two definitions with one
 * key are equal even if other values differ. getId packs the key into a
 * ClusterCommandUserSettingDefPK.
 */
package com.wellerix.migration.cma.commons.domain.commands;

import com.wellerix.migration.cma.commons.domain.settings.UserSettingDef;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A user setting a cluster command asks for, per cluster class, cluster type and command type.
 */
@Entity
@IdClass(ClusterCommandUserSettingDefPK.class)
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
public class ClusterCommandUserSettingDef extends UserSettingDef {
    /**
     * All four keys are Strings, so their order matters wherever they are passed together.
     */
    @Id
    @EqualsAndHashCode.Include
    private String clusterClassId;
    @Id
    @EqualsAndHashCode.Include
    private String clusterTypeId;
    @Id
    @EqualsAndHashCode.Include
    private String commandTypeId;
    @Id
    @EqualsAndHashCode.Include
    private String settingKey;

    /**
     * Transient keeps JPA from mapping this getter.
     */
    @Transient
    public ClusterCommandUserSettingDefPK getId() {
        // Arguments follow the field order of ClusterCommandUserSettingDefPK; a swap would still
        // compile.
        return new ClusterCommandUserSettingDefPK(clusterClassId, clusterTypeId, commandTypeId, settingKey);
    }
}
