package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

/**
 * Reads Source records by SourcePK and saves new or existing ones, returning the saved Source.
 */
public interface SourceProvider {

    /**
     * Get available source instance with datastores
     *
     * @param sourcePK source instance pk
     * @return source
     */
    Source getSource(SourcePK sourcePK);

    /**
     * Save source instance - persist of update existing one
     */
    Source saveSource(final Source source);
}
