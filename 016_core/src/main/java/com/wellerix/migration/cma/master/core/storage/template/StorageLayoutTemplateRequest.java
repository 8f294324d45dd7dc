package com.wellerix.migration.cma.master.core.storage.template;

import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

/**
 * Request body for creating or updating a storage layout template.
 *
 * @param name the template name
 * @param storageProtocolType the storage protocol type
 * @param template the template content
 */
public record StorageLayoutTemplateRequest(
        @NotBlank(message = "Name is required") String name,
        @NotNull(message = "Storage protocol type is required") StorageProtocolType storageProtocolType,
        @NotBlank(message = "Template content is required") String template
) {
}
