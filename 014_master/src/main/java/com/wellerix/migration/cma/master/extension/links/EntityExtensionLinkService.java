/*
 * Spring service that creates links, queries them by core entity or by extension plus entity, and
 * deletes all links of one extension.
 */
package com.wellerix.migration.cma.master.extension.links;

import java.time.Instant;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class EntityExtensionLinkService {

  private final EntityExtensionLinkRepository repository;

  /**
   * No transaction is declared here, so the repository's save supplies its own. Nothing checks for
   * an existing identical link, so calling this twice stores two rows.
   */
  public EntityExtensionLink link(String extensionId, String entityType, Long entityId,
      String extEntityType, Long extEntityId) {
    var link = EntityExtensionLink.builder()
        .extensionId(extensionId)
        .entityType(entityType)
        .entityId(entityId)
        .extEntityType(extEntityType)
        .extEntityId(extEntityId)
        .createdAt(Instant.now())
        .build();
    return repository.save(link);
  }

  /**
   * Returns links from every extension for the entity; findLinks below narrows the same query to
   * one extension.
   */
  @Transactional(readOnly = true)
  public List<EntityExtensionLink> findLinksForEntity(String entityType, Long entityId) {
    return repository.findByEntityTypeAndEntityId(entityType, entityId);
  }

  @Transactional(readOnly = true)
  public List<EntityExtensionLink> findLinks(String extensionId, String entityType, Long entityId) {
    return repository.findByExtensionIdAndEntityTypeAndEntityId(extensionId, entityType, entityId);
  }

  /**
   * Removes every link that the extension created, inside the transaction that the derived delete
   * requires.
   */
  @Transactional
  public void unlinkAll(String extensionId) {
    repository.deleteByExtensionId(extensionId);
  }
}
