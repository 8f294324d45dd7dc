/*
 * Key class that identifies a ClusterCommandUserSettingDef row.
 */
package com.wellerix.migration.cma.commons.domain.commands;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of ClusterCommandUserSettingDef.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandUserSettingDefPK implements Serializable {
    /**
     * Field order fixes the all-args constructor that getId calls, so reordering these changes
     * which value goes where.
     */
    private String clusterClassId;
    private String clusterTypeId;
    private String commandTypeId;
    private String settingKey;
}
