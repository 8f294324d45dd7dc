/*
 * Composite identifier for the cluster definitions, with fields matching their two @Id fields,
 * Serializable as JPA requires of id classes.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor

@Builder
public class TransitionTypeClusterDefinitionPK implements Serializable {
    private TransitionTypes transitionTypeId;
    private String clusterType;
}
