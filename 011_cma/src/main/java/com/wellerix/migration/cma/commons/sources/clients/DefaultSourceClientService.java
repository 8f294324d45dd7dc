/*
 * Extends SourceClientService with getSupportedSourceIds, letting each implementation declare
 * which SourceTypeId values it serves.
 */
package com.wellerix.migration.cma.commons.sources.clients;

import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import java.util.Set;

public interface DefaultSourceClientService extends SourceClientService {
    Set<SourceTypeId> getSupportedSourceIds();
}
