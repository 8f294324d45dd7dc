/*
 * Key class for ClusterCommandUserSetting, whose getId calls the all-args constructor in this
 * field order. Note that commandTypeId precedes clusterTypeId here, unlike in
 * ClusterCommandUserSettingDefPK.
 */
package com.wellerix.migration.cma.master.commons.domain.commands;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandUserSettingPK implements Serializable {

    private Long commandExecutionId;

    private String clusterClassId;

    private String commandTypeId;

    private String clusterTypeId;

    private String settingKey;
}
