/*
 * Maps an HBase replication policy as one subtype of RMPolicy, stored under the discriminator
 * value "hbase". Adds an initial-snapshot flag and the set of HBase tables the policy covers.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;

import java.util.Set;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Only explicitly included fields count, and none is marked, so equality and hash code come from
 * the RMPolicy implementation alone.
 */
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
@Data
@SuperBuilder
@NoArgsConstructor
@Entity
@DiscriminatorValue("hbase")
public class HBaseRMPolicy  extends RMPolicy {

    /**
     * A builder that never sets this flag still produces true.
     */
    @Builder.Default
    private boolean initialSnapshot = true;

    /**
     * The tables are linked through HBASE_RM_POLICY_TABLES, rm_policy_id to hbase_table_id.
     * Leaving them out of toString keeps printing a policy from walking the table set.
     */
    @ToString.Exclude
    @JsonManagedReference
    @ManyToMany
    @JoinTable(name = "HBASE_RM_POLICY_TABLES",
            joinColumns = @JoinColumn(name = "rm_policy_id"),
            inverseJoinColumns = @JoinColumn(name = "hbase_table_id"))
    private Set<HBaseTable> hBaseTables;
}
