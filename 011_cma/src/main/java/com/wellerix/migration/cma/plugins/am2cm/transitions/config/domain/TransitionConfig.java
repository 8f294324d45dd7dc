/*
 * JPA entity that stores, for each transition, three JSON text columns: the CDP and HDP
 * configuration summaries and the diff between them.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Builder
@ToString
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TransitionConfig {

  /**
   * With IDENTITY the database assigns the key on insert, so id stays null until the entity is
   * persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private Long transitionId;

  @Lob
  private String cdpConfigSummaryJSON;

  @Lob
  private String hdpConfigSummaryJSON;

  @Lob
  private String configSummariesDiffJSON;

  /**
   * Hibernate sets this on first insert; updatable = false keeps later updates from changing it,
   * and the column rejects null.
   */
  @CreationTimestamp
  @Column(nullable = false, updatable = false)
  private LocalDateTime timestamp;
}
