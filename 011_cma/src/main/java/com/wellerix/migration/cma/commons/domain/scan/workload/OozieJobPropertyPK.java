/*
 * Serializable five-field composite key. Lombok @Data builds equals and hashCode from every field,
 * so two keys are equal only when all five match.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class OozieJobPropertyPK implements Serializable
{
  private Long sourceServerId;

  private Long transitionId;

  private String sourceClusterId;

  private String path;

  private String key;
}
