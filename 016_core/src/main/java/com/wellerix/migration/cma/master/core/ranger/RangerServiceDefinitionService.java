/*
 * Stores, reads and clears the Ranger service definition JSON kept per source cluster and service
 * name. A save reuses the ID of any definition already stored for that pair, so each pair keeps a
 * single row, and the read methods return what the repository holds.
 */
package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerServiceDefinition;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class RangerServiceDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RangerServiceDefinitionService.class);

    private final RangerServiceDefinitionRepository serviceDefinitionRepository;

    @Transactional
    public void saveServiceDefinition(ClusterPK sourceClusterId, String serviceName, String serviceType, String serviceJson) {
        // A stored definition for this service and cluster keeps its row and is overwritten, so the
        // single-result lookup keeps finding one row.
        RangerServiceDefinition entity = RangerServiceDefinition.builder()
                .id(serviceDefinitionRepository.findBySourceClusterIdAndServiceName(sourceClusterId, serviceName)
                        .map(RangerServiceDefinition::getId).orElse(null))
                .sourceClusterId(sourceClusterId)
                .serviceName(serviceName)
                .serviceType(serviceType)
                .serviceJson(serviceJson)
                .build();
        // A null ID makes the save insert a new row. An existing ID makes it update that row.
        serviceDefinitionRepository.save(entity);
    }

    @Transactional(readOnly = true)
    public List<RangerServiceDefinition> getServiceDefinitions(ClusterPK sourceClusterId) {
        // Returns an empty list, not null, when the cluster has no stored definitions.
        return serviceDefinitionRepository.findAllBySourceClusterId(sourceClusterId);
    }

    @Transactional(readOnly = true)
    public Optional<RangerServiceDefinition> getServiceDefinition(ClusterPK sourceClusterId, String serviceName) {
        // Empty when no definition was saved for this service name on this cluster.
        return serviceDefinitionRepository.findBySourceClusterIdAndServiceName(sourceClusterId, serviceName);
    }

    /**
     * Only service definitions are removed here. Policies and their label assignments are left
     * untouched.
     */
    @Transactional
    public void deleteAllForCluster(ClusterPK sourceClusterId) {
        // Runs inside this method's transaction, which the repository's derived delete requires.
        serviceDefinitionRepository.deleteAllBySourceClusterId(sourceClusterId);
        LOGGER.info("Cleared Ranger service definitions for cluster: {}", sourceClusterId);
    }
}
