/*
 * Key class named by @IdClass on OozieTargetJobDefinition. JPA matches its fields to the entity's
 * @Id fields by name and type, and Lombok @Data supplies equals and hashCode.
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
public class OozieTargetJobDefinitionPK implements Serializable
{
  private Long sourceServerId;

  private String sourceClusterId;

  private Long targetServerId;

  private String targetClusterId;

  private String path;
}
