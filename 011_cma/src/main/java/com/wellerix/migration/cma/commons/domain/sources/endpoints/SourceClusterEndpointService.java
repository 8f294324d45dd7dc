/*
 * Reads a source cluster's named endpoints from its cluster manager over basic-auth REST, splits
 * comma-separated values into ordered rows, and replaces that cluster's stored rows in one
 * transaction. Reads return copies of the repository's list.
 */
package com.wellerix.migration.cma.commons.domain.sources.endpoints;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the endpoints of source clusters, read from the source's cluster manager.
 */
@Service
public class SourceClusterEndpointService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceClusterEndpointService.class);

    private final SourceClusterEndpointRepository sourceClusterEndpointRepository;
    /**
     * Created here rather than injected, so each instance of the service uses its own
     * DefaultCmClient.
     */
    private final CmClient cmClient = new DefaultCmClient();

    public SourceClusterEndpointService(SourceClusterEndpointRepository sourceClusterEndpointRepository) {
        this.sourceClusterEndpointRepository = sourceClusterEndpointRepository;
    }

    /**
     * A new, mutable list of the stored endpoint values of the source cluster.
     */
    @Transactional(readOnly = true)
    public List<SourceClusterEndpoint> getEndpointsBySource(Long sourceServerId, String sourceClusterId) {
        // Copied into an ArrayList so callers can change the list.
        return new ArrayList<>(sourceClusterEndpointRepository.findAllBySourceServerIdAndSourceClusterId(sourceServerId, sourceClusterId));
    }

    /**
     * Replaces the stored endpoints of the source cluster with the ones its cluster manager reports.
     * A comma-separated endpoint value becomes one row per value.
     */
    @Transactional
    public List<SourceClusterEndpoint> collectSourceClusterEndpoints(SourceServer sourceServer, String sourceClusterId) {
        // Called before anything is deleted, so a failing cluster manager call leaves the stored
        // rows untouched.
        Map<String, String> endpoints = cmClient.getEndpoints(BasicAuthRestServerFactory.create(sourceServer), sourceClusterId);
        List<SourceClusterEndpoint> sourceClusterEndpoints = new ArrayList<>();
        endpoints.forEach((name, value) -> {
            // StringUtils.split drops empty tokens and returns null for null, so
            // "nn1:8020,,nn2:8020" gives orderIds 0 and 1, and a null value adds no rows.
            String[] values = StringUtils.split(value, ',');
            for (int i = 0; values != null && i < values.length; i++) {
                // orderId counts from 0 after empty tokens are dropped, and each value is trimmed,
                // so " nn2:8020" is stored as "nn2:8020".
                sourceClusterEndpoints.add(SourceClusterEndpoint.builder()
                        .sourceServerId(sourceServer.getId())
                        .sourceClusterId(sourceClusterId)
                        .name(name)
                        .orderId((long) i)
                        .value(values[i].trim())
                        .build());
            }
        });
        // Deleting first removes names the cluster manager no longer reports; if saveAll then
        // fails with a runtime exception, the transaction rolls the delete back.
        sourceClusterEndpointRepository.deleteAllBySourceServerIdAndSourceClusterId(sourceServer.getId(), sourceClusterId);
        LOGGER.info("Collected {} endpoint values of source cluster {}", sourceClusterEndpoints.size(), sourceClusterId);
        return sourceClusterEndpointRepository.saveAll(sourceClusterEndpoints);
    }
}
