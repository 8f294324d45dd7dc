/*
 * The composite key named by @IdClass on TransitionTypeClusterDefinition. Its fields must match
 * that entity's @Id fields in name and type, and Lombok generates the key's equality.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @AllArgsConstructor @NoArgsConstructor @ToString @EqualsAndHashCode @Builder
public class TransitionTypeClusterDefinitionPK implements Serializable {
    private TransitionTypes transitionTypeId;
    private String clusterType;
    private String type;
}
