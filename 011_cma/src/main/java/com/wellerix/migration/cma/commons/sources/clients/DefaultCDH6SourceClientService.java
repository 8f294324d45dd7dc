/*
 * Cloudera Manager source service fixed to the CDH6 source type, inheriting the CM lookups of
 * DefaultCmSourceClientService. Both constructors end in the CmClient one, and the default passes
 * it a new DefaultCmClient.
 */
package com.wellerix.migration.cma.commons.sources.clients;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import java.util.Set;

public class DefaultCDH6SourceClientService extends DefaultCmSourceClientService {
    private final SourceTypeId currentSourceTypeId;

    public DefaultCDH6SourceClientService() {
        this(new DefaultCmClient());
    }

    public DefaultCDH6SourceClientService(CmClient cmClient) {
        super(cmClient);
        currentSourceTypeId = SourceTypeId.CDH6;
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        // Constant "CDH6" regardless of server or cluster; the base getSourceVersion returns this
        // same value.
        return currentSourceTypeId.name();
    }

    @Override
    public Set<SourceTypeId> getSupportedSourceIds() {
        return Set.of(currentSourceTypeId);
    }
}
