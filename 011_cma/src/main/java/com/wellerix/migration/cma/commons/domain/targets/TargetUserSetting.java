/*
 * Stores one free-text setting value per server, cluster and key as a JPA entity with a three-part
 * composite key described by TargetUserSettingPK. Only the scalar id fields write the key columns.
 * The Target and TargetUserSettingDef associations reuse those columns read-only to reach the
 * owning target and the setting's definition. Equality and hashing depend on the key alone.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@IdClass(TargetUserSettingPK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetUserSetting {
    @Id
    private Long targetServerId;

    @Id
    private String targetClusterId;

    @Id
    private String settingKey;
    /**
     * A TEXT column, so values are not bound by the default string column length.
     */
    @Column(columnDefinition = "TEXT")
    private String settingValue;
    private String serviceDisplayName;

    @Enumerated(EnumType.STRING)
    private TargetTypeId targetTypeId;

    @ManyToOne
    @JoinColumns({
        // Not insertable or updatable because targetServerId and targetClusterId are already
        // mapped as id fields, and two writable mappings of one column would conflict.
        @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
        @JoinColumn(name = "targetClusterId", referencedColumnName = "targetClusterId", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private Target target;

    /**
     * The definition is resolved from settingKey plus targetTypeId, and both columns are written
     * only through their scalar fields. Every target of the type shares the definition, so the link
     * is many-to-one (a one-to-one link would make the definition's key unique per setting row).
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "settingKey", referencedColumnName = "settingKey", insertable = false, updatable = false),
        @JoinColumn(name = "targetTypeId", referencedColumnName = "targetTypeId", insertable = false, updatable = false)
    })
    private TargetUserSettingDef targetUserSettingDef;

    /**
     * Transient keeps JPA from treating this getter as a mapped property; each call builds a new
     * key from the three id fields.
     */
    @Transient
    public TargetUserSettingPK getId() {
        return new TargetUserSettingPK(this.targetServerId, this.targetClusterId, this.settingKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded entity for the same row
        // compare by their real class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetUserSetting that = (TargetUserSetting) o;
        // Any null key part gives false, so unsaved settings with null ids are equal only to
        // themselves; two settings both keyed (7, "c1", "port") are equal.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId) &&
            targetClusterId != null && Objects.equals(targetClusterId, that.targetClusterId) &&
            settingKey != null && Objects.equals(settingKey, that.settingKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTargetServerId(), getTargetClusterId(), getSettingKey());
    }


}
