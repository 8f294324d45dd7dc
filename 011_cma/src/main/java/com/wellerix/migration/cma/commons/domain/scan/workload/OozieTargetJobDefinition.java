/*
 * JPA entity that stores one definition text per source server and cluster, target server and
 * cluster, and path. Those five @Id fields form its key through OozieTargetJobDefinitionPK, whose
 * field names and types must match them.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
@IdClass(OozieTargetJobDefinitionPK.class)
@Entity
public class OozieTargetJobDefinition
{
  @Id
  private Long targetServerId;

  @Id
  private String targetClusterId;

  @Id
  private Long sourceServerId;

  @Id
  private String sourceClusterId;

  @Id
  @Column(columnDefinition = "TEXT")
  private String path;

  @Column(columnDefinition = "TEXT")
  private String definition;
}
