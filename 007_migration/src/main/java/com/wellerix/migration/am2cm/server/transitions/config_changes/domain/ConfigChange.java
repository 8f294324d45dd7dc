/*
 * Persists one configuration difference as a JPA row, pairing a key and value on the HDP side with
 * their CM counterparts. The owning TransitionConfigChange links these rows to itself through its
 * join column.
 */
package com.wellerix.migration.am2cm.server.transitions.config_changes.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Entity that holds a single configuration change between the HDP and the CM configuration
 */
@Entity
@Builder
@ToString
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ConfigChange {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * Stored as the constant's name, so renaming a ConfigChangeType constant leaves existing rows
   * unreadable.
   */
  @Enumerated(EnumType.STRING)
  private ConfigChangeType overrideType;
  private String service;
  private String component;
  private String configType;
  private String hdp7Key;
  private String hdp7Value;
  private String cmKey;
  private String cmValue;
}
