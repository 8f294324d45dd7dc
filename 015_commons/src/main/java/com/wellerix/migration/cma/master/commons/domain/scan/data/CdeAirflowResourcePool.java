/*
 * Stores one link between a CdeAirflow and a CdeResourcePool as a row with its own generated id.
 * This entity owns both foreign-key columns.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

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

/**
 * Links an Airflow DAG to a CDE resource pool it uses.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CdeAirflowResourcePool {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side: this entity writes airflowId, which must not be null. The DAG is loaded lazily
     * and kept out of JSON.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "airflowId", nullable = false)
    private CdeAirflow airflow;

    /**
     * Follows the same rule for resourcePoolId: it is written here, must not be null, and is
     * loaded lazily.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "resourcePoolId", nullable = false)
    private CdeResourcePool resourcePool;
}
