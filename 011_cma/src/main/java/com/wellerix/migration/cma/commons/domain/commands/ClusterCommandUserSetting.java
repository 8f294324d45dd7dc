/*
 * Maps one user-entered setting value, keyed by the command execution, the command's class, type
 * and cluster type, and the setting key. getId packs these five key fields into a
 * ClusterCommandUserSettingPK.
 */
package com.wellerix.migration.cma.commons.domain.commands;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The value a user gave to a command user setting for one command execution.
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@Entity
@IdClass(ClusterCommandUserSettingPK.class)
public class ClusterCommandUserSetting {
    @Id
    private Long commandExecutionId;
    @Id
    private String clusterClassId;
    @Id
    private String commandTypeId;
    @Id
    private String clusterTypeId;
    @Id
    private String settingKey;

    /**
     * TEXT so a long value fits.
     */
    @Column(columnDefinition = "TEXT")
    private String settingValue;

    /**
     * Transient keeps JPA from mapping this getter; each call builds a new key object.
     */
    @Transient
    public ClusterCommandUserSettingPK getId() {
        return new ClusterCommandUserSettingPK(commandExecutionId, clusterClassId, commandTypeId, clusterTypeId, settingKey);
    }
}
