/*
 * Composite key for TransitionActionQueue. Its field names and types must match the entity's @Id
 * fields, and Lombok generates the equals and hashCode that JPA needs to compare keys.
 */
package com.wellerix.migration.cma.core.transitions.actions.queue;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
public class TransitionActionQueuePK implements Serializable {
    private Long transitionId;
    private Long transitionStepId;
}
