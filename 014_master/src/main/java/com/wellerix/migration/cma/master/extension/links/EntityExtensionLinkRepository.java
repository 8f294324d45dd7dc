/*
 * Spring Data repository that finds links by core entity, by extension plus core entity, or by
 * extension, and deletes every link of one extension.
 */
package com.wellerix.migration.cma.master.extension.links;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EntityExtensionLinkRepository extends JpaRepository<EntityExtensionLink, Long> {

  List<EntityExtensionLink> findByEntityTypeAndEntityId(String entityType, Long entityId);

  List<EntityExtensionLink> findByExtensionIdAndEntityTypeAndEntityId(
      String extensionId, String entityType, Long entityId);

  List<EntityExtensionLink> findByExtensionId(String extensionId);

  /**
   * A derived delete needs an active transaction; the service's unlinkAll supplies one.
   */
  void deleteByExtensionId(String extensionId);
}
