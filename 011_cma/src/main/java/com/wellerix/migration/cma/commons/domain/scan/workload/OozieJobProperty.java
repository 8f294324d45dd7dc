package com.wellerix.migration.cma.commons.domain.scan.workload;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A property of an Oozie job found by the scan. Scanned properties have transition id 0; a
 * transition's own values are OozieTransitionJobProperty rows of the same table.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Entity
@IdClass(OozieJobPropertyPK.class)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "propertyType")
@DiscriminatorValue("SOURCE")
public class OozieJobProperty {

  @Id
  private Long sourceServerId;

  @Id
  @Builder.Default
  private Long transitionId = 0L;

  @Id
  private String sourceClusterId;

  @Id
  @Column(columnDefinition = "TEXT")
  private String path;

  @Id
  @Column(name = "property_key", columnDefinition = "TEXT")
  private String key;

  @Column(name = "property_value", columnDefinition = "TEXT")
  private String value;
}
