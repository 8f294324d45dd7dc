/*
 * Composite identifier class for the queue entity; its two fields match the entity's @Id fields by
 * name and type, as @IdClass requires.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.queue;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class TransitionActionQueuePK implements Serializable {
    private Long transitionId;
    private Long transitionStepId;
}
