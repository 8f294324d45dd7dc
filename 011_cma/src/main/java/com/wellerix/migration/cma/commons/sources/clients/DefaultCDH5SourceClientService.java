/*
 * Cloudera Manager source service fixed to the CDH5 source type. It reuses the CM lookups of
 * DefaultCmSourceClientService and pins only the reported version and supported id. The
 * no-argument constructor wires in DefaultCm5Client, while the other accepts any CmClient.
 */
package com.wellerix.migration.cma.commons.sources.clients;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCm5Client;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import java.util.Set;

public class DefaultCDH5SourceClientService extends DefaultCmSourceClientService {
    private final SourceTypeId currentSourceTypeId;

    public DefaultCDH5SourceClientService() {
        super(new DefaultCm5Client());
        currentSourceTypeId = SourceTypeId.CDH5;
    }

    public DefaultCDH5SourceClientService(CmClient cmClient) {
        super(cmClient);
        currentSourceTypeId = SourceTypeId.CDH5;
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        // Returns the constant name "CDH5" without any server call, and the base getSourceVersion
        // passes this same value through.
        return currentSourceTypeId.name();
    }

    @Override
    public Set<SourceTypeId> getSupportedSourceIds() {
        return Set.of(currentSourceTypeId);
    }
}
