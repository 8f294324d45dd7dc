/*
 * Reads and persists scanned CDE data (services, virtual clusters, airflow DAGs, resource pools
 * and airflow-to-pool links) through five Spring Data repositories, mostly scoped by a managed
 * cluster's cluster id and server id. Read methods build a zero-based PageRequest and pick a
 * repository query according to which filters were given. The scan-save methods reconcile a fresh
 * scan against the rows already stored for the cluster. Services and virtual clusters reuse stored
 * ids by key and delete rows that are gone. Airflows are updated in place, inserted, soft-deleted
 * or hard-deleted depending on mapping status, and SNAPSHOT clones made by cloneAirflow are never
 * matched for update.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowResourcePool;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResourcePool;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeService;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeVirtualCluster;
import com.wellerix.migration.cma.master.commons.domain.scan.data.ScanStatus;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring-managed service; the Lombok-generated constructor receives every final repository field,
 * so adding a repository only needs a new final field.
 */
@Service
@RequiredArgsConstructor
public class CdeDataService {

    /**
     * Each repository is used only through the calls shown here; together they cover services,
     * virtual clusters, airflows, pools and the airflow-pool link table.
     */
    private final CdeServiceRepository cdeServiceRepository;
    private final CdeVirtualClusterRepository cdeVirtualClusterRepository;
    private final CdeAirflowRepository cdeAirflowRepository;
    private final CdeResourcePoolRepository cdeResourcePoolRepository;
    private final CdeAirflowResourcePoolRepository cdeAirflowResourcePoolRepository;

    /**
     * Get CDE Services with pagination.
     */
    public Page<CdeService> getCdeServices(final ManagedClusterPK managedClusterPK, final int pageNumber, final int pageSize) {
        // PageRequest.of takes a zero-based page index and throws IllegalArgumentException for a
        // negative page or a size below one, so callers must validate paging input.
        return cdeServiceRepository.findByClusterIdAndServerId(managedClusterPK.getClusterId(),
                managedClusterPK.getServerId(), PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get CDE Services with pagination, filtered by labels.
     */
    public Page<CdeService> getCdeServices(final ManagedClusterPK managedClusterPK, final int pageNumber, final int pageSize,
                                           final List<Integer> labels) {
        // A null or empty label list means no label filter, so the result matches the
        // three-argument overload rather than being empty.
        if (CollectionUtils.isEmpty(labels)) {
            return cdeServiceRepository.findByClusterIdAndServerId(managedClusterPK.getClusterId(),
                    managedClusterPK.getServerId(), PageRequest.of(pageNumber, pageSize));
        }
        return cdeServiceRepository.findByClusterIdAndServerIdAndLabels(managedClusterPK.getClusterId(),
                managedClusterPK.getServerId(), labels, PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get CDE Virtual Clusters with pagination.
     */
    public Page<CdeVirtualCluster> getCdeVirtualClusters(final ManagedClusterPK managedClusterPK, final int pageNumber,
                                                         final int pageSize) {
        return cdeVirtualClusterRepository.findByClusterIdAndServerId(managedClusterPK.getClusterId(),
                managedClusterPK.getServerId(), PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get CDE Virtual Clusters for a specific service with pagination.
     */
    public Page<CdeVirtualCluster> getCdeVirtualClustersByService(final Long serviceId, final int pageNumber, final int pageSize) {
        return cdeVirtualClusterRepository.findByCdeServiceId(serviceId, PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get CDE Virtual Clusters for a specific service, filtered by labels.
     */
    public Page<CdeVirtualCluster> getCdeVirtualClustersByService(final Long serviceId, final int pageNumber, final int pageSize,
                                                                   final List<Integer> labels) {
        // Null or empty labels fall back to the unfiltered per-service query, mirroring the
        // cluster-level overload.
        if (CollectionUtils.isEmpty(labels)) {
            return cdeVirtualClusterRepository.findByCdeServiceId(serviceId, PageRequest.of(pageNumber, pageSize));
        }
        return cdeVirtualClusterRepository.findByCdeServiceIdAndLabels(serviceId, labels, PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get active CDE Airflows with pagination.
     */
    public Page<CdeAirflow> getCdeAirflows(final ManagedClusterPK managedClusterPK, final int pageNumber, final int pageSize) {
        return cdeAirflowRepository.findActiveByClusterIdAndServerId(managedClusterPK.getClusterId(),
                managedClusterPK.getServerId(), PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get CDE Airflows with pagination and search (keyword + labels).
     */
    public Page<CdeAirflow> getCdeAirflows(final ManagedClusterPK managedClusterPK, final int pageNumber, final int pageSize,
                                           final String keyword, final List<Integer> labels) {
        // Three cases: blank keyword and no labels use the plain query, keyword only uses
        // searchOnlyKeyword, and any labels use search. Example: keyword "  " with labels [3] is
        // not caught here because labels are present, so it reaches search with the raw "  "
        // keyword.
        if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
            return cdeAirflowRepository.findActiveByClusterIdAndServerId(managedClusterPK.getClusterId(),
                    managedClusterPK.getServerId(), PageRequest.of(pageNumber, pageSize));
        }

        // Reached only with a non-blank keyword, since the blank-and-empty case returned above.
        if (CollectionUtils.isEmpty(labels)) {
            return cdeAirflowRepository.searchOnlyKeyword(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), keyword,
                    PageRequest.of(pageNumber, pageSize));
        }

        // Labels are non-empty here, while the keyword may still be null or blank and is passed
        // through unchanged.
        return cdeAirflowRepository.search(managedClusterPK.getClusterId(), managedClusterPK.getServerId(), keyword, labels,
                PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get active CDE Airflows for a specific virtual cluster with pagination.
     */
    public Page<CdeAirflow> getCdeAirflowsByVirtualCluster(final Long vcId, final int pageNumber, final int pageSize) {
        return cdeAirflowRepository.findActiveByCdeVirtualClusterId(vcId, PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Get CDE Airflows for a specific virtual cluster with pagination, filtered by labels.
     */
    public Page<CdeAirflow> getCdeAirflowsByVirtualCluster(final Long vcId, final int pageNumber, final int pageSize,
                                                            final List<Integer> labels) {
        // Empty or null labels fall back to the same query as the three-argument overload.
        if (CollectionUtils.isEmpty(labels)) {
            return cdeAirflowRepository.findActiveByCdeVirtualClusterId(vcId, PageRequest.of(pageNumber, pageSize));
        }
        return cdeAirflowRepository.findByCdeVirtualClusterIdAndLabels(vcId, labels, PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Save CDE services, preserving existing IDs when the same serviceId is seen again.
     * Services that are no longer in the incoming list are deleted.
     */
    @Transactional
    public List<CdeService> saveCdeServices(final ManagedClusterPK managedClusterPK,
                                            final List<CdeService> services) {
        // All stored services for the cluster are loaded first, so both id reuse and deletion work
        // from one consistent list.
        List<CdeService> existing = cdeServiceRepository.findByClusterIdAndServerId(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId());
        // Maps serviceId to database id; if two stored rows share a serviceId, the later one in
        // the list wins.
        Map<String, Long> existingIdByServiceId = new HashMap<>();
        for (CdeService s : existing) {
            existingIdByServiceId.put(s.getServiceId(), s.getId());
        }

        Set<String> incomingServiceIds = new HashSet<>();
        // Copying the stored id onto an incoming service makes saveAll update that row instead of
        // inserting a duplicate. Example: stored serviceId "svc-a" with id 5, incoming "svc-a"
        // gets id 5, and a new "svc-b" keeps its own id.
        for (CdeService s : services) {
            incomingServiceIds.add(s.getServiceId());
            Long existingId = existingIdByServiceId.get(s.getServiceId());
            if (existingId != null) {
                s.setId(existingId);
            }
        }

        // Deletes run before saveAll, so an empty incoming list removes every stored service of
        // the cluster.
        for (CdeService s : existing) {
            if (!incomingServiceIds.contains(s.getServiceId())) {
                cdeServiceRepository.delete(s);
            }
        }

        // Returns the entities as saved by the repository, so callers should use this list for
        // generated ids.
        return cdeServiceRepository.saveAll(services);
    }

    /**
     * Save CDE virtual clusters, preserving existing IDs when the same (cdeServiceId, vcId) combination is seen again.
     * Virtual clusters that are no longer in the incoming list are deleted.
     */
    @Transactional
    public List<CdeVirtualCluster> saveCdeVirtualClusters(final ManagedClusterPK managedClusterPK,
                                                          final List<CdeVirtualCluster> virtualClusters) {
        List<CdeVirtualCluster> existing = cdeVirtualClusterRepository.findByClusterIdAndServerId(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId());
        // The key joins cdeServiceId and vcId with a colon, and a null part becomes the text
        // "null". Example: service 7 with vcId "abc" gives "7:abc", so the same vcId under another
        // service is a different row.
        Map<String, Long> existingIdByKey = new HashMap<>();
        for (CdeVirtualCluster vc : existing) {
            existingIdByKey.put(vc.getCdeServiceId() + ":" + vc.getVcId(), vc.getId());
        }

        Set<String> incomingKeys = new HashSet<>();
        // Matching keys take over the stored id so saveAll updates in place; unmatched ones are
        // inserted.
        for (CdeVirtualCluster vc : virtualClusters) {
            String key = vc.getCdeServiceId() + ":" + vc.getVcId();
            incomingKeys.add(key);
            Long existingId = existingIdByKey.get(key);
            if (existingId != null) {
                vc.setId(existingId);
            }
        }

        // Stored clusters whose key is absent from the scan are deleted, so an empty scan clears
        // all of the cluster's virtual clusters.
        for (CdeVirtualCluster vc : existing) {
            String key = vc.getCdeServiceId() + ":" + vc.getVcId();
            if (!incomingKeys.contains(key)) {
                cdeVirtualClusterRepository.delete(vc);
            }
        }

        return cdeVirtualClusterRepository.saveAll(virtualClusters);
    }

    /**
     * Reconciles a scan of DAGs with the stored airflows of one cluster, keyed by virtual cluster
     * id and DAG id. Matches are updated, new DAGs inserted, and missing ones deleted or marked
     * DELETED. The returned list holds only the rows from the scan.
     */
    @Transactional
    public List<CdeAirflow> upsertAndSoftDeleteAirflows(final ManagedClusterPK managedClusterPK,
                                            final List<CdeAirflow> scannedAirflows) {
        List<CdeAirflow> existing = cdeAirflowRepository.findAllByClusterIdAndServerId(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId());

        // SNAPSHOT rows are left out of the lookup, so a scanned DAG never overwrites a snapshot
        // clone that shares its key; among other rows with a shared key the later one wins.
        Map<String, CdeAirflow> existingByKey = new HashMap<>();
        for (CdeAirflow a : existing) {
            if (a.getScanStatus() != ScanStatus.SNAPSHOT) {
                existingByKey.put(naturalKey(a), a);
            }
        }

        Set<String> scannedKeys = new HashSet<>();
        List<CdeAirflow> toSave = new ArrayList<>();

        // If the scan holds the same key twice, both entries update the same stored entity and the
        // last one's values stay; two unmatched duplicates are both inserted.
        for (CdeAirflow scanned : scannedAirflows) {
            String key = naturalKey(scanned);
            scannedKeys.add(key);

            CdeAirflow existingAirflow = existingByKey.get(key);
            if (existingAirflow != null) {
                // Update in place — preserves the id and mapping status
                existingAirflow.setName(scanned.getName());
                // All scanned content fields are copied over. Cluster, virtual cluster and DAG id
                // stay as stored, and resetting scanStatus to ACTIVE revives a row that an earlier
                // scan marked DELETED.
                existingAirflow.setCron(scanned.getCron());
                existingAirflow.setActive(scanned.getActive());
                existingAirflow.setOperators(scanned.getOperators());
                existingAirflow.setTriggers(scanned.getTriggers());
                existingAirflow.setTriggeredBy(scanned.getTriggeredBy());
                existingAirflow.setAirflowVersion(scanned.getAirflowVersion());
                existingAirflow.setDagContent(scanned.getDagContent());
                existingAirflow.setScanStatus(ScanStatus.ACTIVE);
                toSave.add(existingAirflow);
            } else {
                // New DAG — insert
                scanned.setScanStatus(ScanStatus.ACTIVE);
                toSave.add(scanned);
            }
        }

        // DAGs missing from the scan are hard-deleted when they have no mapping status;
        // otherwise they are soft-deleted (scan_status = DELETED).
        List<CdeAirflow> toSoftDelete = new ArrayList<>();
        List<CdeAirflow> toHardDelete = new ArrayList<>();
        // This loop covers every stored row, SNAPSHOT rows included, and compares its key with the
        // scanned keys.
        for (CdeAirflow a : existing) {
            if (!scannedKeys.contains(naturalKey(a))) {
                if (a.getMappingStatus() != null) {
                    a.setScanStatus(ScanStatus.DELETED);
                    toSoftDelete.add(a);
                } else {
                    toHardDelete.add(a);
                }
            }
        }
        // The empty checks skip needless repository calls when nothing vanished from the scan.
        if (!toSoftDelete.isEmpty()) {
            cdeAirflowRepository.saveAll(toSoftDelete);
        }
        if (!toHardDelete.isEmpty()) {
            cdeAirflowRepository.deleteAll(toHardDelete);
        }

        // Removals are issued before the insert and update batch.
        return cdeAirflowRepository.saveAll(toSave);
    }

    /**
     * Git airflows have no virtual cluster, so their key starts with "null". Example: vc 12 and
     * dag "etl" give "12:etl", a Git DAG "etl" gives "null:etl".
     */
    private static String naturalKey(CdeAirflow airflow) {
        return airflow.getCdeVirtualClusterId() + ":" + airflow.getDagId();
    }

    /**
     * Bulk update mapping status for the given airflows.
     */
    @Transactional
    public void updateMappingStatus(final Set<Long> airflowIds, final MappingStatus mappingStatus) {
        // An empty set skips the bulk update; a null set throws NullPointerException at isEmpty.
        if (!airflowIds.isEmpty()) {
            cdeAirflowRepository.updateMappingStatus(airflowIds, mappingStatus);
        }
    }

    /**
     * Get airflows by a list of IDs.
     */
    @Transactional(readOnly = true)
    public List<CdeAirflow> getAirflowsByIdList(List<Long> airflowIds) {
        // A null or empty id list returns an immutable empty list without querying.
        if (CollectionUtils.isEmpty(airflowIds)) {
            return List.of();
        }
        return cdeAirflowRepository.findAllByIdIn(airflowIds);
    }

    @Transactional(readOnly = true)
    public List<CdeAirflow> findByDagIds(final ManagedClusterPK managedClusterPK, final Set<String> dagIds) {
        // Null or empty DAG ids return an immutable empty list without querying.
        if (CollectionUtils.isEmpty(dagIds)) {
            return List.of();
        }
        return cdeAirflowRepository.findByClusterIdAndServerIdAndDagIdIn(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId(), dagIds);
    }

    @Transactional(readOnly = true)
    public List<CdeAirflow> findByNames(final ManagedClusterPK managedClusterPK, final Set<String> names) {
        // Null or empty names return an immutable empty list without querying.
        if (CollectionUtils.isEmpty(names)) {
            return List.of();
        }
        return cdeAirflowRepository.findByClusterIdAndServerIdAndNameIn(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId(), names);
    }

    @Transactional(readOnly = true)
    public List<CdeAirflow> findByTriggeredByContaining(final ManagedClusterPK managedClusterPK, final String dagId) {
        // No empty-input guard here; the dagId is passed to the repository unchanged.
        return cdeAirflowRepository.findByTriggeredByContaining(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId(), dagId);
    }

    /**
     * Get Git airflows (airflows with no CDE virtual cluster association).
     */
    @Transactional(readOnly = true)
    public List<CdeAirflow> getGitAirflowsByCluster(final ManagedClusterPK managedClusterPK) {
        // Git airflows are the rows with a null virtual cluster id, the same shape that
        // findOrCreateGitAirflow and createGitAirflow build.
        return cdeAirflowRepository.findByClusterIdAndServerIdAndCdeVirtualClusterIdIsNull(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId());
    }

    /**
     * Get Git airflows with pagination (airflows with no CDE virtual cluster association).
     */
    @Transactional(readOnly = true)
    public Page<CdeAirflow> getGitAirflowsByCluster(final ManagedClusterPK managedClusterPK, final int pageNumber, final int pageSize) {
        return cdeAirflowRepository.findByClusterIdAndServerIdAndCdeVirtualClusterIdIsNull(
                managedClusterPK.getClusterId(), managedClusterPK.getServerId(),
                PageRequest.of(pageNumber, pageSize));
    }

    // ========== Resource Pool Operations ==========

    /**
     * Get all resource pools associated with an airflow.
     */
    @Transactional(readOnly = true)
    public List<CdeResourcePool> getResourcePoolsForAirflow(final Long airflowId) {
        // Resolves pools through the airflow-pool link repository rather than the pool repository.
        return cdeAirflowResourcePoolRepository.findResourcePoolsByAirflowId(airflowId);
    }

    /**
     * Delete an airflow by its ID.
     */
    @Transactional
    public void deleteAirflowById(final Long airflowId) {
        cdeAirflowRepository.deleteById(airflowId);
    }

    /**
     * Find or create a Git-origin airflow (one without a CDE virtual cluster association).
     * If an airflow with the given name already exists in the cluster, returns it.
     * Otherwise, creates a new airflow entry.
     */
    @Transactional
    public CdeAirflow findOrCreateGitAirflow(final ManagedClusterPK managedClusterPK, final String name) {
        // Looks up by name, not DAG id. When nothing matches, it saves a new inactive row with no
        // virtual cluster, the name used as both DAG id and name, and empty strings for content,
        // cron and version. scanStatus is not set on the builder.
        return cdeAirflowRepository.findByClusterIdAndServerIdAndName(
                        managedClusterPK.getClusterId(), managedClusterPK.getServerId(), name)
                .orElseGet(() -> cdeAirflowRepository.save(CdeAirflow.builder()
                        .clusterId(managedClusterPK.getClusterId())
                        .serverId(managedClusterPK.getServerId())
                        .cdeVirtualClusterId(null)
                        .dagId(name)
                        .name(name)
                        .dagContent("")
                        .cron("")
                        .active(false)
                        .airflowVersion("")
                        .build()));
    }

    /**
     * Find an airflow by virtual cluster entity ID and DAG ID.
     */
    @Transactional(readOnly = true)
    public Optional<CdeAirflow> findAirflowByVcAndDagId(Long vcEntityId, String dagId) {
        // vcEntityId is the database id of the virtual cluster row, the same value that naturalKey
        // uses.
        return cdeAirflowRepository.findByCdeVirtualClusterIdAndDagId(vcEntityId, dagId);
    }

    /**
     * Find an airflow by cluster ID, server ID, and DAG ID.
     */
    @Transactional(readOnly = true)
    public Optional<CdeAirflow> findAirflowByClusterAndDagId(String clusterId, Long serverId, String dagId) {
        // Looks up by DAG id within the cluster across all virtual clusters, including Git rows
        // with no cluster.
        return cdeAirflowRepository.findByClusterIdAndServerIdAndDagId(clusterId, serverId, dagId);
    }

    /**
     * Find a resource pool by virtual cluster entity ID and pool name.
     */
    @Transactional(readOnly = true)
    public Optional<CdeResourcePool> findResourcePoolByVcAndName(Long vcEntityId, String poolName) {
        // vcEntityId is the virtual cluster's database id, matched with the pool name.
        return cdeResourcePoolRepository.findByVirtualClusterIdAndPoolName(vcEntityId, poolName);
    }

    /**
     * Save a resource pool.
     */
    @Transactional
    public CdeResourcePool saveResourcePool(CdeResourcePool pool) {
        // Plain save; an id already on the pool makes this an update.
        return cdeResourcePoolRepository.save(pool);
    }

    /**
     * Save multiple resource pools in a single batch.
     */
    @Transactional
    public List<CdeResourcePool> saveAllResourcePools(List<CdeResourcePool> pools) {
        // An empty list returns an immutable empty list without a repository call; a null list
        // throws NullPointerException.
        if (pools.isEmpty()) {
            return List.of();
        }
        return cdeResourcePoolRepository.saveAll(pools);
    }

    /**
     * Delete all resource pool associations for an airflow.
     */
    @Transactional
    public void deleteAirflowResourcePoolAssociations(Long airflowId) {
        // Removes only link rows for the airflow; the pool rows themselves are left in place.
        cdeAirflowResourcePoolRepository.deleteByAirflowId(airflowId);
    }

    /**
     * Delete resource pool associations for multiple airflows in a single batch.
     */
    @Transactional
    public void deleteAllAirflowResourcePoolAssociations(Collection<Long> airflowIds) {
        // Empty collections return early so no delete query runs with an empty id set; null throws
        // NullPointerException.
        if (airflowIds.isEmpty()) {
            return;
        }
        cdeAirflowResourcePoolRepository.deleteByAirflowIdIn(airflowIds);
    }

    /**
     * Save multiple airflow-resource pool associations in a single batch.
     */
    @Transactional
    public List<CdeAirflowResourcePool> saveAllAirflowResourcePoolAssociations(List<CdeAirflowResourcePool> associations) {
        // An empty list returns an immutable empty list without calling saveAll.
        if (associations.isEmpty()) {
            return List.of();
        }
        return cdeAirflowResourcePoolRepository.saveAll(associations);
    }

    /**
     * Save an airflow-resource pool association.
     */
    @Transactional
    public CdeAirflowResourcePool saveAirflowResourcePoolAssociation(CdeAirflowResourcePool association) {
        // Saves a single link row; the batch variant above suits many links.
        return cdeAirflowResourcePoolRepository.save(association);
    }

    /**
     * Save an airflow entity.
     */
    @Transactional
    public CdeAirflow saveAirflow(CdeAirflow airflow) {
        // Saves as given; any scanStatus already on the entity is kept, unlike the scan upsert,
        // which forces ACTIVE.
        return cdeAirflowRepository.save(airflow);
    }

    /**
     * Clone an airflow as a snapshot (scan_status = SNAPSHOT).
     * Gets a new airflow entity ID from the backing repo.
     */
    @Transactional
    public CdeAirflow cloneAirflow(CdeAirflow source) {
        // The id is not copied, so save inserts a new row. The SNAPSHOT status keeps the clone out
        // of upsert matching, while mapping status and all content fields are copied from the
        // source.
        return cdeAirflowRepository.save(CdeAirflow.builder()
                .clusterId(source.getClusterId())
                .serverId(source.getServerId())
                .cdeVirtualClusterId(source.getCdeVirtualClusterId())
                .dagId(source.getDagId())
                .name(source.getName())
                .dagContent(source.getDagContent())
                .cron(source.getCron())
                .active(source.getActive())
                .airflowVersion(source.getAirflowVersion())
                .operators(source.getOperators())
                .triggers(source.getTriggers())
                .triggeredBy(source.getTriggeredBy())
                .mappingStatus(source.getMappingStatus())
                .scanStatus(ScanStatus.SNAPSHOT)
                .build());
    }

    /**
     * Create a new Git-origin airflow with a new ID from the backing repo.
     */
    @Transactional
    public CdeAirflow createGitAirflow(final ManagedClusterPK managedClusterPK, final String name) {
        // Builds the same row as findOrCreateGitAirflow but always inserts, even when a row with
        // this name already exists in the cluster.
        return cdeAirflowRepository.save(CdeAirflow.builder()
                .clusterId(managedClusterPK.getClusterId())
                .serverId(managedClusterPK.getServerId())
                .cdeVirtualClusterId(null)
                .dagId(name)
                .name(name)
                .dagContent("")
                .cron("")
                .active(false)
                .airflowVersion("")
                .build());
    }

    /**
     * Get an airflow by ID. Throws NotFoundException if not found.
     */
    @Transactional(readOnly = true)
    public CdeAirflow getAirflowById(Long airflowId) {
        // The airflow id is put into the NotFoundException message for callers.
        return cdeAirflowRepository.findById(airflowId)
                .orElseThrow(() -> new NotFoundException("CDE Airflow not found: " + airflowId));
    }

    /**
     * Get the name of a CDE virtual cluster together with its parent service name.
     */
    @Transactional(readOnly = true)
    public VcAndServiceNames getVcAndServiceNames(Long cdeVirtualClusterId) {
        // The virtual cluster is resolved first, and its cdeServiceId then finds the parent
        // service; either lookup failing throws NotFoundException before any name is read.
        CdeVirtualCluster vc = cdeVirtualClusterRepository.findById(cdeVirtualClusterId)
                .orElseThrow(() -> new NotFoundException("CDE Virtual Cluster not found: " + cdeVirtualClusterId));
        CdeService service = cdeServiceRepository.findById(vc.getCdeServiceId())
                .orElseThrow(() -> new NotFoundException("CDE Service not found: " + vc.getCdeServiceId()));
        return new VcAndServiceNames(vc.getName(), service.getName());
    }

    /**
     * Immutable pair returned by getVcAndServiceNames, holding the virtual cluster name first and
     * the service name second.
     */
    public record VcAndServiceNames(String vcName, String serviceName) {}
}
