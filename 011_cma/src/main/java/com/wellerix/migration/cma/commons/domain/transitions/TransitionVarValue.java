package com.wellerix.migration.cma.commons.domain.transitions;

import javax.persistence.Embeddable;
import javax.persistence.Lob;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.Type;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class TransitionVarValue {

  /**
   * Mapped as a text large object, so long values are not cut to a varchar length.
   */
  @Lob
  @Type(type = "org.hibernate.type.TextType")
  private String varValue;

  private String varType;
}
