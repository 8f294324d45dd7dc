/*
 * Hive policy view written to the policy file: the shared view fields plus the target cluster and
 * the Hive database and table names.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@EqualsAndHashCode(callSuper = true)
@Data
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
public class HiveRMPolicyView extends RMPolicyView {
    private String targetClusterIdentifier;
    private String hiveDbName;
    private String hiveTableName;
}
