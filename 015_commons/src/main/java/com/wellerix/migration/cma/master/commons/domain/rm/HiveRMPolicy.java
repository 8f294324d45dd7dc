/*
 * Maps a Hive replication policy as the "hive" subtype of RMPolicy. It carries the sentry-policy
 * replication flag and the set of covered Hive tables.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Equality includes RMPolicy's result plus both fields here. Comparing or hashing therefore reads
 * the hiveTables set.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@SuperBuilder
@NoArgsConstructor
@Entity
@DiscriminatorValue("hive")
public class HiveRMPolicy extends RMPolicy {

    /**
     * Boxed, so it can be null, meaning unset, apart from true and false.
     */
    private Boolean hiveReplicateSentryPolicies;

    /**
     * The tables are joined via HIVE_RM_POLICY_TABLES. They are excluded from toString but not
     * from equals.
     */
    @ToString.Exclude
    @JsonManagedReference
    @ManyToMany
    @JoinTable(name = "HIVE_RM_POLICY_TABLES",
            joinColumns = @JoinColumn(name = "rm_policy_id"),
            inverseJoinColumns = @JoinColumn(name = "hive_table_id"))
    private Set<HiveTable> hiveTables;
}
