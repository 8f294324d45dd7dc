/*
 * Holds a transitionStepId and commandId pair as a serializable key value. Lombok's equals and
 * hashCode compare both fields, so (1, 2) equals any other (1, 2).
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

@Builder
@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class LastTransitionCommandExecutionPK implements Serializable {

  private Long transitionStepId;

  private Long commandId;

}
