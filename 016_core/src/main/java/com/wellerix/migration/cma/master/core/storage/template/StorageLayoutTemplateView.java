package com.wellerix.migration.cma.master.core.storage.template;

import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;
import com.wellerix.migration.cma.master.commons.domain.storage.StorageLayoutTemplate;
import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A storage layout template as listed to the user, and as one document of the templates YAML
 * file (where the snake-case keys created_by and storage_protocol_type are accepted too).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StorageLayoutTemplateView {
    private Long id;
    private String name;
    private String template;
    @JsonAlias("created_by")
    private String createdBy;
    @JsonAlias("storage_protocol_type")
    private StorageProtocolType storageProtocolType;

    public static StorageLayoutTemplateView from(StorageLayoutTemplate entity) {
        return StorageLayoutTemplateView.builder()
                .id(entity.getId())
                .name(entity.getName())
                .template(entity.getTemplate())
                .createdBy(entity.getCreatedBy())
                .storageProtocolType(entity.getStorageProtocolType())
                .build();
    }
}
