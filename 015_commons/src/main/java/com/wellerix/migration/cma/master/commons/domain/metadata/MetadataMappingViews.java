/*
 * Wraps a list of mapping views as one value.
 */
package com.wellerix.migration.cma.master.commons.domain.metadata;

import java.util.List;

public record MetadataMappingViews(List<MetadataMappingView> metadataMappings) {
}
