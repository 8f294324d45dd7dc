package com.wellerix.migration.cma.master.commons.domain.clusters;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One way of creating a managed cluster of a type (the option id stored in type_option) and the name shown for it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class ClusterCreationDefinition {
    @Column(name = "type_option")
    private String option;
    private String name;
}
