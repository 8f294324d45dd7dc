/*
 * JPA entity holding one stored setting of one extension: its extension id, setting key, optional
 * value and the time it last changed.
 */
package com.wellerix.migration.cma.master.extension.configuration;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "extension_configuration")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExtensionConfiguration {

  /**
   * Filled by the database identity column, so it stays null until the entity is first saved.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "extension_id", nullable = false, length = 64)
  private String extensionId;

  @Column(name = "setting_key", nullable = false, length = 128)
  private String settingKey;

  /**
   * Nullable; the REST read turns a null value into an empty string.
   */
  @Column(name = "setting_value")
  private String settingValue;

  /**
   * Not nullable, and the builder does not set it, so callers such as the service must set it
   * before saving.
   */
  @Column(name = "updated_at", nullable = false)
  private Instant updatedAt;
}
