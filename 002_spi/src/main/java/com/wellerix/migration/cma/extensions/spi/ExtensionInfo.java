package com.wellerix.migration.cma.extensions.spi;

import java.util.List;

import lombok.Builder;

/**
 * Descriptive fields of a loaded master extension, as listed by the extensions REST API.
 */
@Builder
public record ExtensionInfo(
        String id,
        String displayName,
        String version,
        String description,
        boolean hasUi,
        List<UiNavEntry> navEntries
) {
}
