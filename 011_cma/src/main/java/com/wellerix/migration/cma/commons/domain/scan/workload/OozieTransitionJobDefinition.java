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

/**
 * The definition of an Oozie job as a transition is to deploy it.
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
@IdClass(OozieTransitionJobDefinitionPK.class)
@Entity
public class OozieTransitionJobDefinition {
  /**
   * Named as TransitionLabelData's join column, which points at this column.
   */
  @Id
  @Column(name = "TRANSITION_ID")
  private Long transitionId;

  @Id
  @Column(columnDefinition = "TEXT")
  private String path;

  @Column(columnDefinition = "TEXT")
  private String definition;
}
