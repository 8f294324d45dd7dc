/*
 * Cloudera Manager source service for the CDP_PVC_BASE source type, inheriting the CM lookups of
 * DefaultCmSourceClientService and defaulting to a new DefaultCmClient.
 */
package com.wellerix.migration.cma.commons.sources.clients;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import java.util.Set;

public class DefaultCDPSourceClientService extends DefaultCmSourceClientService {
    public DefaultCDPSourceClientService() {
        this(new DefaultCmClient());
    }

    public DefaultCDPSourceClientService(CmClient cmClient) {
        super(cmClient);
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        // Fixed name "CDP_PVC_BASE" with no server call; the base getSourceVersion passes it
        // through unchanged.
        return SourceTypeId.CDP_PVC_BASE.name();
    }

    @Override
    public Set<SourceTypeId> getSupportedSourceIds() {
        return Set.of(SourceTypeId.CDP_PVC_BASE);
    }
}
