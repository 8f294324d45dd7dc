package com.wellerix.migration.cma.master.core.storage.template;

import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;
import com.wellerix.migration.cma.master.commons.domain.storage.StorageLayoutTemplate;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.hibernate.exception.ConstraintViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for managing storage layout templates.
 * <p>
 * This service handles CRUD operations for storage layout templates,
 * including loading system templates from YAML and managing user-defined templates.
 */
@Service
@RequiredArgsConstructor
public class StorageLayoutTemplateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(StorageLayoutTemplateService.class);

    /**
     * The pre-check in validateName and the constraint fallback share this text, so a duplicate
     * name gives the same message on both paths.
     */
    public static final String TEMPLATE_WITH_NAME_S_ALREADY_EXISTS = "Template with name '%s' already exists";

    private final StorageLayoutTemplateRepository repository;
    private final StorageLayoutTemplateReader reader;

    /**
     * Loads all storage layout templates from the YAML file and saves them to the repository.
     * Existing templates are updated. Missing created_by and storage_protocol_type fields
     * are defaulted to "SYSTEM" and O3FS respectively.
     */
    @Transactional
    public void loadStorageLayoutTemplates() {
        // Each file entry is matched to a stored row by name, not id, so rerunning the load
        // rewrites content from the file. A stored user template with the same name is overwritten
        // and takes the file's creator. If the file gives none, that creator is "SYSTEM".
        final List<StorageLayoutTemplateView> templates = this.reader.getStorageLayoutTemplates();
        for (StorageLayoutTemplateView view : templates) {
            // This "SYSTEM" literal must match the one checked in update and delete. Entries
            // loaded without a creator therefore cannot be changed through the API.
            final String createdBy = view.getCreatedBy() != null ? view.getCreatedBy() : "SYSTEM";
            final StorageProtocolType protocolType = view.getStorageProtocolType() != null
                    ? view.getStorageProtocolType()
                    : StorageProtocolType.O3FS;

            this.repository.findByName(view.getName()).ifPresentOrElse(
                    existing -> {
                        existing.setTemplate(view.getTemplate());
                        existing.setCreatedBy(createdBy);
                        existing.setStorageProtocolType(protocolType);
                        this.repository.save(existing);
                        LOGGER.debug("Updated storage layout template: {}", view.getName());
                    },
                    () -> {
                        final StorageLayoutTemplate entity = StorageLayoutTemplate.builder()
                                .name(view.getName())
                                .template(view.getTemplate())
                                .createdBy(createdBy)
                                .storageProtocolType(protocolType)
                                .build();
                        this.repository.save(entity);
                        LOGGER.debug("Created storage layout template: {}", view.getName());
                    });
        }
    }

    /**
     * Find all storage layout templates by storage protocol type.
     *
     * @param storageProtocolType the storage protocol type
     * @return list of storage layout templates
     */
    @Transactional(readOnly = true)
    public List<StorageLayoutTemplate> findByStorageProtocolType(final StorageProtocolType storageProtocolType) {
        return this.repository.findAllByStorageProtocolType(storageProtocolType);
    }

    /**
     * Find a storage layout template by ID.
     *
     * @param id the template ID
     * @return the storage layout template
     * @throws StorageLayoutTemplateNotFoundException if not found
     */
    @Transactional(readOnly = true)
    public StorageLayoutTemplate findById(final Long id) {
        // Delegates so that update and delete can reuse the lookup inside their own write
        // transactions.
        return findByIdInternal(id);
    }

    /**
     * Find a storage layout template by ID without starting a new transaction.
     *
     * @param id the template ID
     * @return the storage layout template
     * @throws StorageLayoutTemplateNotFoundException if not found
     */
    public StorageLayoutTemplate findByIdInternal(final Long id) {
        return this.repository.findById(id)
                .orElseThrow(() -> new StorageLayoutTemplateNotFoundException(id));
    }

    /**
     * Create a new user-defined storage layout template.
     *
     * @param name                the template name
     * @param template            the template content
     * @param createdBy           the username of the creator
     * @param storageProtocolType the storage protocol type
     * @return the created template
     * @throws ValidationException if the name is empty or a template with the name already exists
     */
    @Transactional
    public StorageLayoutTemplate create(final String name, final String template,
                                        final String createdBy, final StorageProtocolType storageProtocolType) {
        // With a null excludeId, any existing row with this name counts as a clash.
        validateName(name, null);
        final StorageLayoutTemplate entity = StorageLayoutTemplate.builder()
                .name(name)
                .template(template)
                .createdBy(createdBy)
                .storageProtocolType(storageProtocolType)
                .build();
        LOGGER.debug("Creating storage layout template: name={}, createdBy={}, storageProtocolType={}",
                name, createdBy, storageProtocolType);
        try {
            // saveAndFlush forces the INSERT now rather than at commit. A unique-name violation
            // from a concurrent create then lands in this catch; the pre-check alone cannot rule
            // that race out.
            return this.repository.saveAndFlush(entity);
        } catch (DataIntegrityViolationException e) {
            // Only the name constraint becomes a ValidationException; any other integrity error
            // propagates unchanged.
            if (isDuplicateNameViolation(e)) {
                throw new ValidationException(TEMPLATE_WITH_NAME_S_ALREADY_EXISTS.formatted(name));
            }
            throw e;
        }
    }

    /**
     * Update an existing user-created storage layout template.
     *
     * @param id                  the template ID
     * @param name                the new template name
     * @param template            the new template content
     * @param storageProtocolType the storage protocol type
     * @return the updated template
     * @throws ValidationException                 if the name is empty, the new name is already taken,
     *                                             or the template is a system template
     * @throws StorageLayoutTemplateNotFoundException if not found
     */
    @Transactional
    public StorageLayoutTemplate update(final Long id, final String name, final String template,
                                        final StorageProtocolType storageProtocolType) {
        final StorageLayoutTemplate entity = findByIdInternal(id);
        // This check runs before name validation, so a system template is refused even when the
        // new name is also taken.
        if ("SYSTEM".equals(entity.getCreatedBy())) {
            throw new ValidationException("System templates cannot be modified");
        }
        // Passing the template's own id lets it keep its current name without being reported as a
        // duplicate.
        validateName(name, id);
        entity.setName(name);
        entity.setTemplate(template);
        entity.setStorageProtocolType(storageProtocolType);
        LOGGER.debug("Updating storage layout template: id={}, name={}, storageProtocolType={}", id, name, storageProtocolType);
        try {
            // As in create, flushing here surfaces a concurrent name clash inside this try.
            return this.repository.saveAndFlush(entity);
        } catch (DataIntegrityViolationException e) {
            if (isDuplicateNameViolation(e)) {
                throw new ValidationException(TEMPLATE_WITH_NAME_S_ALREADY_EXISTS.formatted(name));
            }
            throw e;
        }
    }

    /**
     * Delete a user-created storage layout template.
     *
     * @param id the template ID
     * @throws ValidationException                 if the template is a system template
     * @throws StorageLayoutTemplateNotFoundException if not found
     */
    @Transactional
    public void delete(final Long id) {
        final StorageLayoutTemplate entity = findByIdInternal(id);
        // Uses the same "SYSTEM" literal as the loader default and update.
        if ("SYSTEM".equals(entity.getCreatedBy())) {
            throw new ValidationException("System templates cannot be deleted");
        }
        LOGGER.debug("Deleting storage layout template: id={}, name={}", id, entity.getName());
        this.repository.delete(entity);
    }

    /**
     * Gives a readable error before hitting the database. The unique constraint still decides when
     * two requests race.
     */
    private void validateName(final String name, final Long excludeId) {
        if (name == null || name.isBlank()) {
            throw new ValidationException("Template name cannot be empty");
        }
        this.repository.findByName(name)
                .filter(existing -> !existing.getId().equals(excludeId))
                .ifPresent(existing -> {
                    throw new ValidationException(TEMPLATE_WITH_NAME_S_ALREADY_EXISTS.formatted(name));
                });
    }

    private static boolean isDuplicateNameViolation(final DataIntegrityViolationException e) {
        Throwable cause = e.getCause();
        while (cause != null) {
            // The Hibernate exception may sit at any depth, so the whole cause chain is walked.
            // The constraint name must match exactly, including case.
            if (cause instanceof ConstraintViolationException cve
                    && "UQ_STORAGE_LAYOUT_TEMPLATE_NAME".equals(cve.getConstraintName())) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

}
