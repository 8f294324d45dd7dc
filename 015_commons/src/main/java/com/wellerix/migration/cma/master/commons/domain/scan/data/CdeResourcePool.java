/*
 * JPA entity for a named pool of resources under one CdeVirtualCluster. The pool owns its
 * CdeResource set, so saving or deleting a pool cascades to its resources, and removing a resource
 * from the set deletes that row. The set is mapped by CdeResource.resourcePool, so a new resource
 * must have its pool field set as well as being added to the set. The builder defaults the set to
 * empty, so built pools never start with null.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CdeResourcePool {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required link to the parent virtual cluster, loaded lazily and hidden from JSON.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cde_virtual_cluster_id", nullable = false)
    private CdeVirtualCluster virtualCluster;

    /**
     * Must be non-null when the pool is written.
     */
    @Column(nullable = false)
    private String poolName;

    /**
     * A Resource pool can have any number of resources.
     */
    @JsonIgnore
    @Builder.Default
    @OneToMany(
            mappedBy = "resourcePool",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private Set<CdeResource> resources = new HashSet<>();
}
