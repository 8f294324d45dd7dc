/*
 * JPA entity recording that an extension has attached one of its own records, identified by
 * extEntityType and extEntityId, to a core entity identified by entityType and entityId. Every
 * column is non-null. EntityExtensionLinkService creates these rows, and removes them one
 * extension at a time.
 */
package com.wellerix.migration.cma.master.extension.links;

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
@Table(name = "entity_extension_link")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EntityExtensionLink {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "extension_id", nullable = false, length = 64)
  private String extensionId;

  @Column(name = "entity_type", nullable = false, length = 64)
  private String entityType;

  /**
   * Core entities are referenced by a numeric id paired with a free-text type name, with no
   * foreign key to any table.
   */
  @Column(name = "entity_id", nullable = false)
  private Long entityId;

  @Column(name = "ext_entity_type", nullable = false, length = 128)
  private String extEntityType;

  /**
   * The extension's record is referenced the same way, with a longer type name allowed (128
   * characters against 64).
   */
  @Column(name = "ext_entity_id", nullable = false)
  private Long extEntityId;

  /**
   * Set by the service at link time; a row built without it fails the not-null column on insert.
   */
  @Column(name = "created_at", nullable = false)
  private Instant createdAt;
}
