package com.wellerix.migration.cma.master.core.storage.template;

import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;
import com.wellerix.migration.cma.master.commons.domain.storage.StorageLayoutTemplate;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository for {@link StorageLayoutTemplate} entities.
 */
public interface StorageLayoutTemplateRepository extends JpaRepository<StorageLayoutTemplate, Long> {

    /**
     * Find all templates created by a specific user.
     *
     * @param createdBy the creator
     * @return list of templates
     */
    List<StorageLayoutTemplate> findAllByCreatedBy(final String createdBy);

    /**
     * Find all storage layout templates by storage protocol type.
     *
     * @param storageProtocolType the storage protocol type
     * @return list of templates
     */
    List<StorageLayoutTemplate> findAllByStorageProtocolType(final StorageProtocolType storageProtocolType);

    /**
     * Find a template by its unique name.
     *
     * @param name the template name
     * @return optional StorageLayoutTemplate
     */
    Optional<StorageLayoutTemplate> findByName(final String name);
}
