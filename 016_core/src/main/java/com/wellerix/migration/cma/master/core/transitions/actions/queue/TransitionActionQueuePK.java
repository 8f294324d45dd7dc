/*
 * Composite key of a queue entry. There is one entry per transition and step pair, and @Data gives
 * field-by-field equals and hashCode.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.queue;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@ToString
public class TransitionActionQueuePK implements Serializable {

  private Long transitionId;

  private Long transitionStepId;
}
