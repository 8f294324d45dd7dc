/*
 * Composite identifier class for TransitionCommand, compared by value on transitionStepId and
 * commandId so that Hibernate can use it to look up entities and cache them.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Setter
@Getter
@EqualsAndHashCode
public class TransitionCommandPK implements Serializable {
  private Long transitionStepId;
  private Long commandId;
}
