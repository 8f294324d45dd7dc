/*
 * JPA entity for the Hive kind of policy, stored under discriminator value "hive" in the RMPolicy
 * hierarchy. It holds the target cluster, database and table names next to the table's id.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Entity
@DiscriminatorValue("hive")
public class HiveRMPolicy extends RMPolicy {
    private String targetClusterIdentifier;
    private String hiveDbName;
    private String hiveTableName;
    /**
     * This is the writable foreign key. The hiveTable association shares the column read-only and
     * is left out of JSON, so change the link through this id.
     */
    private Long hiveTableId;
    @JsonIgnore
    @OneToOne
    @JoinColumn(name = "hiveTableId", referencedColumnName = "id", insertable = false, updatable = false)
    private HiveTable hiveTable;
}
