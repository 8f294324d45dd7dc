/*
 * Maps the rows of the RMPolicy hierarchy whose discriminator is "hive". The covered tables sit in
 * the HIVE_RM_POLICY_TABLES join table. equals and hashCode include the parent's fields but skip
 * the table set, which JSON output also leaves out.
 */
package com.wellerix.migration.cma.commons.domain.rm;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A replication policy that copies Hive tables to a target cluster.
 */
@Entity
@DiscriminatorValue("hive")
@ToString
@SuperBuilder
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class HiveRMPolicy extends RMPolicy {

    /**
     * Stored as a plain string with no mapped relation, so it is saved as given.
     */
    private String targetClusterIdentifier;

    /**
     * The tables the policy covers; this side owns the join rows.
     */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToMany
    @JoinTable(
            name = "HIVE_RM_POLICY_TABLES",
            joinColumns = @JoinColumn(name = "rm_policy_id"),
            inverseJoinColumns = @JoinColumn(name = "hive_table_id"))
    private Set<HiveTable> hiveTables;
}
