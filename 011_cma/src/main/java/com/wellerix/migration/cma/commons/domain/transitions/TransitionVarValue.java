/*
 * Embeddable value holding a transition variable's text and its type, with Lombok-generated
 * accessors, builder and constructors.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import jakarta.persistence.Embeddable;
import jakarta.persistence.Lob;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class TransitionVarValue {

  @Lob
  @JdbcTypeCode(SqlTypes.LONG32VARCHAR)
  private String varValue;

  private String varType;
}
