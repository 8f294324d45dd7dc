package com.wellerix.migration.cma.master.commons.domain.ranger;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Ranger policy resource entity
 * 
 * Stores individual resource values for a policy.
 * Each policy can have multiple resource types (database, table, column, path, etc.)
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(
    indexes = {
        @Index(name = "idx_rpr_type", columnList = "resource_type"),
        @Index(name = "idx_rpr_policy_id", columnList = "policy_id")
    }
)
public class RangerPolicyResource {
    
    // The database assigns the id on insert, so it stays null until the entity is saved. Because
    // @Data equality uses every field except policy, two unsaved resources with the same type,
    // value and flags compare equal, which matters in hash-based collections. The policy
    // back-reference is left out so equals, hashCode and toString never loop back through the
    // parent.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Parent policy
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "policy_id", nullable = false)
    @JsonIgnore  // Ignore back-reference to avoid serialization cycle
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private RangerPolicy policy;

    /**
     * Resource type: database, table, column, path, etc.
     */
    @Column(nullable = false, length = 128)
    private String resourceType;

    /**
     * Resource value
     */
    @Column(nullable = false, length = 4096)
    private String resourceValue;

    /**
     * True if this is an exclusion
     */
    @Column(nullable = false)
    private Boolean isExcludes;

    /**
     * True if recursive matching enabled
     */
    @Column(nullable = false)
    private Boolean isRecursive;
}
