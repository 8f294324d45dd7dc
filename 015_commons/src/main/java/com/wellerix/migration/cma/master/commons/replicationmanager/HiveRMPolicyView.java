/*
 * Adds the Hive target identifier, databases with tables and the Sentry flag to the shared policy
 * fields. Because of callSuper, equals and hashCode also compare the inherited fields.
 */
package com.wellerix.migration.cma.master.commons.replicationmanager;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * View of Hive RM Policy.
 */
@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class HiveRMPolicyView extends RMPolicyView {
    private String targetClusterIdentifier;
    private List<DatabaseAndTablesView> hiveDatabaseAndTables;
    private Boolean hiveReplicateSentryPolicies;
}
