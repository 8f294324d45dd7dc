package com.wellerix.migration.cma.master.grpc.scanner.cde;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowResourcePool;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResourcePool;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeService;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeVirtualCluster;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeDataService;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeResourceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePoolMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeVirtualClusterMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes CDE scan results and saves to database.
 * This class encapsulates the business logic for processing incoming CDE scan data.
 */
@Component
@RequiredArgsConstructor
public class CdeScanResultProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdeScanResultProcessor.class);

    private final CdeDataService cdeDataService;
    /**
     * ObjectMapper is thread-safe once configured, so one shared instance serves every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Process complete CDE scan results and persist to database.
     * Protos are transformed directly into entities. Uses batch repository operations
     * and ID mapping.
     *
     * @param managedClusterPK the cluster primary key
     * @param serviceMessages list of CDE service messages
     * @param vcMessages list of CDE virtual cluster messages
     * @param airflowMessages list of CDE airflow messages
     */
    @Transactional
    public void process(
            ManagedClusterPK managedClusterPK,
            List<CdeServiceMessage> serviceMessages,
            List<CdeVirtualClusterMessage> vcMessages,
            List<CdeAirflowMessage> airflowMessages) {

        // A null managedClusterPK fails here, before anything is saved.
        String clusterId = managedClusterPK.getClusterId();
        Long serverId = managedClusterPK.getServerId();

        LOGGER.info("Processing CDE scan results for cluster: {} - {} services, {} VCs, {} airflows",
                managedClusterPK, serviceMessages.size(), vcMessages.size(), airflowMessages.size());

        // Transform service messages directly to entities
        List<CdeService> services = new ArrayList<>();
        for (CdeServiceMessage msg : serviceMessages) {
            services.add(CdeService.builder()
                    .clusterId(clusterId)
                    .serverId(serverId)
                    .serviceId(msg.getServiceId())
                    .name(msg.getName())
                    .status(msg.getStatus())
                    .environmentName(msg.getEnvironmentName())
                    .build());
        }

        // Save services and get back entities with generated IDs
        List<CdeService> savedServices = cdeDataService.saveCdeServices(managedClusterPK, services);

        // Build service ID map: serviceIdString -> entityId
        Map<String, Long> serviceIdMap = new HashMap<>();
        for (CdeService saved : savedServices) {
            // If two saved services share a serviceId, the later one wins and VCs link to it.
            serviceIdMap.put(saved.getServiceId(), saved.getId());
        }

        // Transform VC messages directly to entities with resolved service IDs
        List<CdeVirtualCluster> virtualClusters = new ArrayList<>();
        for (CdeVirtualClusterMessage msg : vcMessages) {
            // A VC whose serviceId is not among the saved services is dropped. Airflows that point
            // to it are dropped too, since its vcId never reaches vcIdMap.
            Long cdeServiceId = serviceIdMap.get(msg.getServiceId());
            if (cdeServiceId == null) {
                LOGGER.warn("No service found for VC: {} with serviceId: {}", msg.getName(), msg.getServiceId());
                continue;
            }
            virtualClusters.add(CdeVirtualCluster.builder()
                    .clusterId(clusterId)
                    .serverId(serverId)
                    .cdeServiceId(cdeServiceId)
                    .vcId(msg.getVcId())
                    .name(msg.getName())
                    .status(msg.getStatus())
                    .vcApiUrl(msg.getVcApiUrl())
                    .build());
        }

        // Save VCs and get back entities with generated IDs
        List<CdeVirtualCluster> savedVCs = cdeDataService.saveCdeVirtualClusters(managedClusterPK, virtualClusters);

        // Build VC ID map: vcIdString -> entityId
        Map<String, Long> vcIdMap = new HashMap<>();
        for (CdeVirtualCluster saved : savedVCs) {
            vcIdMap.put(saved.getVcId(), saved.getId());
        }

        // Transform airflow messages directly to entities with resolved VC IDs
        List<CdeAirflow> airflows = new ArrayList<>();

        // Build map: "vcEntityId:dagId" -> List<CdeResourcePoolMessage>
        // dagId is used to match with saved airflow entities
        Map<String, List<CdeResourcePoolMessage>> airflowResourcePoolsMap = new HashMap<>();

        for (CdeAirflowMessage msg : airflowMessages) {
            Long vcEntityId;

            // Resolve VC ID if provided
            if (msg.getVcId().isEmpty()) {
                vcEntityId = null;
            } else {
                vcEntityId = vcIdMap.get(msg.getVcId());
                if (vcEntityId == null) {
                    LOGGER.warn("No VC found for airflow: {} with vcId: {}, skipping", msg.getName(), msg.getVcId());
                    continue;
                }
            }

            airflows.add(CdeAirflow.builder()
                    .clusterId(clusterId)
                    .serverId(serverId)
                    .cdeVirtualClusterId(vcEntityId)
                    .name(msg.getName())
                    .dagId(msg.getDagId())
                    .cron(msg.getCron())
                    .active(msg.getActive())
                    .operators(toJson(msg.getOperatorsList()))
                    .triggers(toJson(msg.getTriggersList()))
                    .triggeredBy(toJson(msg.getTriggeredByList()))
                    .airflowVersion(msg.getAirflowVersion())
                    .dagContent(msg.getDagContent())
                    .build());

            // Store resource pools keyed by VC entity ID + dagId for later matching
            if (!msg.getResourcePoolsList().isEmpty()) {
                // Create composite key: "vcEntityId:dagId"
                String key = vcEntityId + ":" + msg.getDagId();
                // The key is the VC entity id and dagId joined by a colon. For example, VC 7 and
                // DAG "etl" give "7:etl", and an airflow with no VC gives "null:etl". A later
                // message with the same key replaces the earlier pool list.
                airflowResourcePoolsMap.put(key, msg.getResourcePoolsList());
            }
        }

        // Save/update airflows and get back entities with generated IDs
        // Uses upsert + soft delete strategy
        List<CdeAirflow> savedAirflows = cdeDataService.upsertAndSoftDeleteAirflows(managedClusterPK, airflows);

        // Build airflow DAG ID map: "vcEntityId:dagId" -> saved airflow entity
        Map<String, CdeAirflow> savedAirflowMap = new HashMap<>();
        for (CdeAirflow saved : savedAirflows) {
            // Must match the key format of airflowResourcePoolsMap, including the "null" prefix
            // for airflows without a VC, or their pools are silently passed over.
            String key = saved.getCdeVirtualClusterId() + ":" + saved.getDagId();
            savedAirflowMap.put(key, saved);
        }

        // Batch resolve and save resource pools
        // Maps resource pool keys (vcEntityId:poolName) to entities
        Map<String, CdeResourcePool> vcPoolKeyToEntityMap = new HashMap<>();
        List<CdeResourcePool> poolsToSave = new ArrayList<>();

        // Each pool is resolved once per "vcEntityId:poolName". When several airflows in one VC
        // list the same pool, only the first one met in this HashMap's unspecified iteration order
        // sets its resources.
        for (Map.Entry<String, List<CdeResourcePoolMessage>> entry : airflowResourcePoolsMap.entrySet()) {
            CdeAirflow savedAirflow = savedAirflowMap.get(entry.getKey());
            if (savedAirflow == null) {
                continue; // Shouldn't happen but for safety skip null.
            }

            Long vcEntityId = savedAirflow.getCdeVirtualClusterId();

            // Collect resource pools for this airflow
            for (CdeResourcePoolMessage poolMsg : entry.getValue()) {
                String vcPoolKey = vcEntityId + ":" + poolMsg.getPoolName();

                // Skip if already processed
                if (!vcPoolKeyToEntityMap.containsKey(vcPoolKey)) {
                    // Find or create resource pool entity
                    CdeResourcePool pool = cdeDataService.findResourcePoolByVcAndName(vcEntityId, poolMsg.getPoolName())
                            .orElseGet(() -> {
                                // A new pool can only attach to a VC saved in this scan. If an
                                // airflow with no VC lists a pool that does not exist yet, this
                                // lookup finds nothing. The IllegalStateException then rolls back
                                // the whole transaction.
                                CdeVirtualCluster vcEntity = savedVCs.stream()
                                        .filter(vc -> vc.getId().equals(vcEntityId))
                                        .findFirst()
                                        .orElseThrow(() -> new IllegalStateException("VC not found: " + vcEntityId));
                                return CdeResourcePool.builder()
                                        .virtualCluster(vcEntity)
                                        .poolName(poolMsg.getPoolName())
                                        .build();
                            });

                    // Update resources for this pool
                    updatePoolResources(pool, poolMsg);
                    // Registering the key here keeps each pool in poolsToSave only once, however
                    // many airflows share it.
                    vcPoolKeyToEntityMap.put(vcPoolKey, pool);
                    poolsToSave.add(pool);
                }
            }
        }

        // Save all resource pools in bulk
        cdeDataService.saveAllResourcePools(poolsToSave);

        // Batch operation for airflow-resourcepool associations
        // Collect all unique airflow IDs to delete (using LinkedHashSet to maintain insertion order)
        Set<Long> airflowIdsToDelete = new LinkedHashSet<>();
        List<CdeAirflowResourcePool> associationsToSave = new ArrayList<>();

        for (Map.Entry<String, List<CdeResourcePoolMessage>> entry : airflowResourcePoolsMap.entrySet()) {
            CdeAirflow savedAirflow = savedAirflowMap.get(entry.getKey());
            if (savedAirflow == null) {
                continue; // Shouldn't happen but For safety skip null.
            }

            Long vcEntityId = savedAirflow.getCdeVirtualClusterId();
            // Only airflows that carry pools in this scan lose their old associations, so an
            // airflow now sent with no pools keeps its earlier ones. The delete runs before the
            // save so the new links are not removed with the old.
            airflowIdsToDelete.add(savedAirflow.getId());

            // Prepare associations for batch save
            for (CdeResourcePoolMessage poolMsg : entry.getValue()) {
                CdeResourcePool pool = vcPoolKeyToEntityMap.get(vcEntityId + ":" + poolMsg.getPoolName());
                if (pool != null) {
                    associationsToSave.add(CdeAirflowResourcePool.builder()
                            .airflow(savedAirflow)
                            .resourcePool(pool)
                            .build());
                }
            }
        }

        // Delete old associations in bulk
        cdeDataService.deleteAllAirflowResourcePoolAssociations(airflowIdsToDelete);

        // Save all new associations in bulk
        cdeDataService.saveAllAirflowResourcePoolAssociations(associationsToSave);

        LOGGER.info("Successfully processed CDE scan results for cluster: {} ({} resource pools)",
                managedClusterPK, vcPoolKeyToEntityMap.size());
    }

    private String toJson(List<String> list) {
        // Null and empty lists are stored as null, not "[]". A serialization failure also yields
        // null, so one bad list does not fail the scan.
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(list);
        } catch (JsonProcessingException e) {
            LOGGER.warn("Failed to serialize list to JSON", e);
            return null;
        }
    }

    /**
     * Replaces the pool's resources with exactly the message's list, so an empty list leaves the
     * pool with no resources.
     */
    private void updatePoolResources(CdeResourcePool pool, CdeResourcePoolMessage poolMsg) {
        // Delete old resources for this pool
        pool.getResources().clear();

        // Add new resources
        for (CdeResourceMessage resourceMsg : poolMsg.getResourcesList()) {
            CdeResource resource = CdeResource.builder()
                    .resourcePool(pool)
                    .name(resourceMsg.getName())
                    .size(resourceMsg.getSize())
                    .pathToResourceOnAgent(resourceMsg.getPathToResourceOnAgent())
                    .build();
            pool.getResources().add(resource);
        }
    }
}
