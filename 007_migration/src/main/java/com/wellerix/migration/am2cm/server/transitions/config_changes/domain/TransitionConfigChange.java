/*
 * Groups the ConfigChange rows recorded for one transition and transition config, with a creation
 * time set by Hibernate.
 */
package com.wellerix.migration.am2cm.server.transitions.config_changes.domain;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.CreationTimestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Builder
@ToString
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TransitionConfigChange {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private Long transitionId;
  private Long transitionConfigId;

  /**
   * Owns its changes: saving or deleting this entity cascades to them, and a change dropped from
   * the list is deleted. The list loads together with the parent, and the foreign key column
   * transitionConfigChangeId lives in the ConfigChange table.
   */
  @OneToMany(targetEntity = ConfigChange.class, cascade = CascadeType.ALL, fetch = FetchType.EAGER,
          orphanRemoval = true)
  @JoinColumn(name = "transitionConfigChangeId", referencedColumnName = "id")
  private List<ConfigChange> configChanges;

  /**
   * Filled by Hibernate on insert and never updated afterwards.
   */
  @Column(nullable = false, updatable = false)
  @CreationTimestamp
  private LocalDateTime timestamp;
}
