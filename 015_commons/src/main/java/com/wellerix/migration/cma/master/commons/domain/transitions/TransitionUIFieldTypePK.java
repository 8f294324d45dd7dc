/*
 * The composite key for TransitionUIFieldType. Its field names match that entity's @Id fields, and
 * @Data supplies value equality over all three, which JPA needs for lookups.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Data
public class TransitionUIFieldTypePK implements Serializable {
  private Long transitionId;
  private String groupName;
  private String fieldTypeName;
}
