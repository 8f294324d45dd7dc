/*
 * Defines a setting for one key under one transition type and source/target cluster type pair. It
 * holds the default value, label, owning service name and display metadata such as type, size,
 * order and group. It also holds the enabled and when expressions, which are stored as plain
 * strings and not evaluated here. TargetUserSetting rows join to it on the same four key columns.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;

import org.hibernate.Hibernate;

@Entity
@IdClass(UserSettingDefPK.class)
@lombok.Getter
@lombok.Setter
@lombok.ToString
public class UserSettingDef {

    @Id
    private String settingKey;

    @Id
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;

    @Id
    private String sourceClusterType;

    @Id
    private String targetClusterType;

    /**
     * Default value for the setting, separate from the per-cluster value kept in
     * TargetUserSetting.
     */
    private String  settingValue;
    private String  label;
    private String serviceName;
    private String  displayType;
    private Integer size;
    private String  enabledExpr;
    /**
     * Primitive flags, so an instance made with the no-argument constructor starts with editable
     * and visible both false.
     */
    private boolean editable;
    private boolean visible;
    private Integer orderNo;
    private Integer groupNo;
    private String  whenExpr;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        UserSettingDef that = (UserSettingDef) o;
        // All four key fields of this instance must be non-null for equality; a definition with
        // any null key part equals only itself.
        return settingKey != null && Objects.equals(settingKey, that.settingKey) &&
                transitionTypeId != null && Objects.equals(transitionTypeId,that.transitionTypeId)&&
                sourceClusterType != null && Objects.equals(sourceClusterType, that.sourceClusterType)&&
                targetClusterType != null && Objects.equals(targetClusterType,that.targetClusterType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(settingKey, transitionTypeId,sourceClusterType,targetClusterType);
    }
      /**
       * The builder exposes every column, and flags left unset on the builder default to false.
       */
      @lombok.Builder
    public UserSettingDef(String settingKey, TransitionTypes transitionTypeId, String sourceClusterType, String targetClusterType, String settingValue, String label, String serviceName, String displayType, Integer size, String enabledExpr, boolean editable, boolean visible, Integer orderNo, Integer groupNo, String whenExpr) {
        this.settingKey = settingKey;
        this.transitionTypeId = transitionTypeId;
        this.sourceClusterType = sourceClusterType;
        this.targetClusterType = targetClusterType;
        this.settingValue = settingValue;
        this.label = label;
        this.serviceName = serviceName;
        this.displayType = displayType;
        this.size = size;
        this.enabledExpr = enabledExpr;
        this.editable = editable;
        this.visible = visible;
        this.orderNo = orderNo;
        this.groupNo = groupNo;
        this.whenExpr = whenExpr;
    }

    public UserSettingDef() {
    }
}
