/*
 * JPA entity that stores one property value per source server and cluster, target server and
 * cluster, path and key. All six @Id fields make up the key declared by OozieTargetJobPropertyPK.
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
@IdClass(OozieTargetJobPropertyPK.class)
@Entity
public class OozieTargetJobProperty
{
  @Id
  private Long sourceServerId;

  @Id
  private String sourceClusterId;

  @Id
  private Long targetServerId;

  @Id
  private String targetClusterId;

  @Id
  @Column(columnDefinition = "TEXT")
  private String path;

  /**
   * Only the column is renamed to property_key, so the key class must still call this field key.
   */
  @Id
  @Column(name = "property_key", columnDefinition = "TEXT")
  private String key;

  @Column(name = "property_value", columnDefinition = "TEXT")
  private String value;
}
