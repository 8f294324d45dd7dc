/*
 * Read-only pairing of one mapping's source and target, adding the names and location URLs that
 * MetadataMapping itself does not store.
 */
package com.wellerix.migration.cma.master.commons.domain.metadata;

public record MetadataMappingView(
        Long sourceEntityId,
        String sourceEntityName,
        MetadataMappingRoleType sourceRoleType,
        String sourceLocationUrl,
        Long targetEntityId,
        String targetEntityName,
        MetadataMappingRoleType targetRoleType,
        String targetLocationUrl
){}
