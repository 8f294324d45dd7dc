/*
 * JPA subtype of RMPolicy for HBase, selected by the "hbase" discriminator value. It adds a target
 * cluster identifier, an initial snapshot flag and an owned set of HBase tables.
 */
package com.wellerix.migration.cma.commons.domain.rm;

import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;

import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Row type "hbase" in the RMPolicy hierarchy. Equality compares only the inherited fields.
 */
@Entity
@DiscriminatorValue("hbase")
@ToString
@SuperBuilder
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class HBaseRMPolicy extends RMPolicy {

  private String targetClusterIdentifier;

  /**
   * The builder sets this to true when the caller does not supply a value.
   */
  @Builder.Default
  private boolean initialSnapshot = true;

  /**
   * This side owns HBASE_RM_POLICY_TABLES, pairing rm_policy_id with hbase_table_id. Jackson
   * serializes the set as the forward half of a managed reference.
   */
  @ToString.Exclude
  @JsonManagedReference
  @ManyToMany
  @JoinTable(
          name = "HBASE_RM_POLICY_TABLES",
          joinColumns = @JoinColumn(name = "rm_policy_id"),
          inverseJoinColumns = @JoinColumn(name = "hbase_table_id"))
  private Set<HBaseTable> hBaseTables;

}
