/*
 * Replication Manager policy view for HBase. It adds the target cluster identifier, an
 * initial-snapshot flag and the table list to the shared RMPolicyView fields.
 */
package com.wellerix.migration.cma.master.commons.replicationmanager;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class HBaseRMPolicyView extends RMPolicyView {
    private String targetClusterIdentifier;
    /**
     * A primitive, so it is false when the builder or no-args constructor leaves it unset.
     */
    private boolean initialSnapshot;
    private List<String> tableNames;
}
