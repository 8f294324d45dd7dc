/*
 * Composite key pairing a transition id with a variable name; Lombok generates accessors, equals,
 * hashCode, builder and constructors.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionVarPK implements Serializable {

  private Long transitionId;

  private String name;

}
