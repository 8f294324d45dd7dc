/*
 * Maps one stored setting value per (settingKey, planId) pair, using PlanUserSettingPK as its
 * composite key. The definition and plan associations reuse columns that this entity already
 * writes through its scalar fields, and they are marked non-insertable and non-updatable. To
 * repoint them, change settingKey, transitionTypeId, sourceClusterType, targetClusterType or
 * planId rather than the association objects. Equality and hashing use only the two key fields.
 */
package com.wellerix.migration.cma.master.commons.domain.plans;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.settings.UserSetting;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@IdClass(PlanUserSettingPK.class)
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
public class PlanUserSetting implements UserSetting<Long, String> {
    @Id
    private String settingKey;
    @Id
    private Long planId;
    /**
     * A TEXT column keeps long setting values from being cut to a default string column length.
     */
    @Column(columnDefinition = "TEXT")
    private String settingValue;
    private String serviceDisplayName;
    /**
     * Stored by enum constant name, so renaming a TransitionTypes constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;
    private String sourceClusterType;
    private String targetClusterType;
    /**
     * The definition is matched on all four columns, so a setting whose transition type or cluster
     * types differ from the definition row resolves to no definition.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "settingKey", referencedColumnName = "settingKey", insertable = false, updatable = false),
            @JoinColumn(name = "transitionTypeId", referencedColumnName = "transitionTypeId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterType", referencedColumnName = "sourceClusterType", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterType", referencedColumnName = "targetClusterType", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private TransitionUserSettingDef transitionUserSettingDef;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "planId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    private Plan plan;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded instance of the same
        // row can compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        PlanUserSetting that = (PlanUserSetting) o;
        // Reads the other object through getters because it may be an uninitialised proxy whose
        // fields are still empty; an instance with a null key field equals only itself.
        return settingKey != null && Objects.equals(settingKey, that.getSettingKey()) &&
                planId != null && Objects.equals(planId, that.getPlanId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(planId, settingKey);
    }
    /**
     * Excluded from mapping; it builds a new key object on each call, so compare results with
     * equals, not ==.
     */
    @Transient
    @Override
    public PlanUserSettingPK getId() {
        return new PlanUserSettingPK(settingKey,planId);
    }
}
