package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

/**
 * Same read and save contract as SourceProvider, but for SourceServer records keyed by a Long id.
 */
public interface SourceServerProvider {

    /**
     * get source server by id
     *
     * @param id source server id
     * @return source server
     */
    SourceServer getSourceServer(Long id);

    /**
     * Save a source server or update existing one (if exists)
     *
     * @param sourceServer server to be saved
     * @return saved instance of source server
     */
    SourceServer saveSourceServer(SourceServer sourceServer);

}
