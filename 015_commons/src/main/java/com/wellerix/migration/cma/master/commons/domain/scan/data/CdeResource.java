/*
 * JPA entity for one named resource inside a CdeResourcePool, with an optional size and a path on
 * the agent. The database assigns its id on insert.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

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
public class CdeResource {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * This side owns the foreign key, and the column is non-null, so a pool must be set before
     * persisting. It is loaded lazily and is left out of JSON output.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cde_resource_pool_id", nullable = false)
    private CdeResourcePool resourcePool;

    @Column(nullable = false)
    private String name;

    @Column
    private Long size;

    /**
     * Holds agent paths of up to 4096 characters.
     */
    @Column(length = 4096)
    private String pathToResourceOnAgent;
}
