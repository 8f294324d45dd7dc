/*
 * Stores and looks up managed clusters, identified either by a server id plus cluster id pair or
 * by a view id, and removes them together with their credentials, cluster records and server.
 * Public methods run in a transaction and delegate to protected Internal lookups, which throw
 * ManagedClusterNotFoundException when nothing matches. Saving behaves as an upsert that only
 * renames an existing row. Deletion is refused while migrations are attached, and otherwise cleans
 * up the server side in a fixed order.
 */
package com.wellerix.migration.cma.master.core.managed_clusters;

import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinition;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionReader;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.BaseManagedClusterProvider;
import com.wellerix.migration.cma.master.commons.sources.ServerProvider;
import com.wellerix.migration.cma.master.commons.sources.SourceProvider;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.clusters.ClusterProviderService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.sources.ManagedClusterNotFoundException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ManagedClusterService extends BaseManagedClusterProvider implements SourceProvider {
    protected final ManagedClusterRepository managedClusterRepository;
    private final ClusterDefinitionReader clusterDefinitionReader;
    protected final ServerProvider serverService;
    protected final ClusterProviderService clusterProviderService;
    protected final CredentialService credentialService;

    @Transactional(readOnly = true)
    public List<ManagedCluster> getManagedClusters() {
        return managedClusterRepository.findAll();
    }

    @Transactional(readOnly = true)
    public Page<ManagedCluster> getManagedClusters(int pageNumber, int pageSize) {
        // PageRequest.of takes a zero-based page number and rejects a negative page or a size
        // below one with IllegalArgumentException.
        return managedClusterRepository.findAll(PageRequest.of(pageNumber, pageSize));
    }

    /**
     * noRollbackFor keeps a not-found result from marking a surrounding transaction rollback-only,
     * so a caller that catches the exception can still commit.
     */
    @Transactional(readOnly = true, noRollbackFor = ManagedClusterNotFoundException.class)
    public ManagedCluster getManagedCluster(Long serverId, String clusterId) {
        return getManagedClusterInternal(serverId, clusterId);
    }

    /**
     * Shared lookup by composite key with no transaction annotation of its own, used by the public
     * methods and by save and delete below.
     */
    protected ManagedCluster getManagedClusterInternal(Long serverId, String clusterId) {
        return managedClusterRepository.findById(ManagedClusterPK.builder()
                        .serverId(serverId).clusterId(clusterId).build())
                .orElseThrow(() -> new ManagedClusterNotFoundException(serverId, clusterId));
    }

    @Transactional(readOnly = true)
    public boolean exists(Long serverId, String clusterId) {
        return managedClusterRepository.existsById(ManagedClusterPK.builder()
                        .serverId(serverId).clusterId(clusterId).build());
    }

    @Override
    @Transactional(readOnly = true)
    public ManagedCluster getManagedCluster(ManagedClusterPK managedClusterId) {
        return getManagedClusterInternal(managedClusterId.getServerId(), managedClusterId.getClusterId());
    }

    protected ManagedCluster getManagedClusterInternal(ManagedClusterPK managedClusterId) {
        return getManagedClusterInternal(managedClusterId.getServerId(), managedClusterId.getClusterId());
    }

    @Transactional(readOnly = true)
    public ManagedCluster getManagedCluster(String viewId) {
        return getManagedClusterInternal(viewId);
    }

    /**
     * Lookup by view id; the same not-found exception type is thrown, built from the view id
     * alone.
     */
    protected ManagedCluster getManagedClusterInternal(String viewId) {
        return managedClusterRepository.findByViewId(viewId)
                .orElseThrow(() -> new ManagedClusterNotFoundException(viewId));
    }

    @Transactional(readOnly = true)
    public ManagedClusterPK getManagedClusterId(String viewId) {
        return getManagedClusterInternal(viewId).getManagedClusterId();
    }

    @Transactional(readOnly = true)
    public String getViewId(ManagedClusterPK managedClusterId) {
        return getManagedClusterInternal(managedClusterId).getViewId();
    }

    @Transactional(readOnly = true)
    public List<ManagedCluster> getManagedClusters(ClusterTypeId clusterTypeId) {
        return managedClusterRepository.findAllByClusterTypeId(clusterTypeId);
    }

    @Transactional(readOnly = true)
    public List<ManagedCluster> getManagedClusters(ClusterTypeClassId clusterTypeClassIdId) {
        return managedClusterRepository.findAllByClusterTypeClassId(clusterTypeClassIdId);
    }

    @Transactional(readOnly = true)
    public List<ManagedCluster> findByKeyword(String keyword) {
        return managedClusterRepository.findByKeyword(keyword);
    }

    /**
     * Delegates to the base class helper, passing the definition reader held by this service.
     */
    @Override
    public ClusterDefinition getClusterDefinition(ClusterTypeId clusterTypeId) {
        return getClusterDefinition(clusterDefinitionReader, clusterTypeId);
    }

    @Override
    @Transactional
    public ManagedCluster saveManagedCluster(ManagedCluster newSource) {
        // A blank view id is generated from the cluster before the lookup, but it is kept only
        // when the cluster turns out to be new.
        if (StringUtils.isBlank(newSource.getViewId())) {
            newSource.setViewId(ClusterUtils.createViewId(newSource.getCluster()));
        }
        ManagedCluster managedCluster;
        try {
            // For an existing key only the name is copied; every other field of newSource,
            // including a freshly generated view id, is dropped.
            managedCluster = getManagedClusterInternal(newSource.getManagedClusterId());
            managedCluster.setName(newSource.getName());
        } catch (ManagedClusterNotFoundException e) {
            managedCluster = newSource;
        }
        // Flush and then refresh, so the returned entity is reloaded from the database after the
        // write rather than being the in-memory object passed in.
        managedCluster = managedClusterRepository.saveAndFlush(managedCluster);
        managedClusterRepository.refresh(managedCluster);

        return managedCluster;
    }

    @Transactional
    public void deleteManagedCluster(Long serverId, String clusterId) {
        ManagedCluster managedCluster = getManagedClusterInternal(serverId, clusterId);
        // Deletion is refused while any migration uses this cluster as source or target; the
        // message lists the distinct ids of those migrations, with null lists treated as empty.
        if (CollectionUtils.isNotEmpty(managedCluster.getSourceTransitions()) ||
                CollectionUtils.isNotEmpty(managedCluster.getTargetTransitions())) {
            throw new ValidationException("The managed cluster cannot be deleted until all associated migrations " +
                    "have been deleted! Existing migrations: %s "
                            .formatted(Stream.concat(Optional.ofNullable(managedCluster.getSourceTransitions())
                                            .orElse(Collections.emptyList()).stream(),
                                    Optional.ofNullable(managedCluster.getTargetTransitions())
                                            .orElse(Collections.emptyList()).stream())
                                    .map(Transition::getId)
                                    .collect(Collectors.toSet())));
        }
        // Credentials are removed by view id and the reference is cleared before the row itself is
        // deleted, so the loaded entity no longer points at them.
        credentialService.deleteCredentials(managedCluster.getViewId());
        managedCluster.setCredentials(null);
        managedClusterRepository.deleteByServerIdAndClusterId(serverId, clusterId);
        // Once the row is gone, a server with no managed clusters left loses all its cluster
        // records and then the server itself; otherwise only this cluster's record is removed, and
        // the server is still deleted if that left it with no clusters.
        if (CollectionUtils.isEmpty(managedClusterRepository.findAllByServerId(serverId))) {
            clusterProviderService.deleteClusters(serverId);
            serverService.deleteServer(serverId);
        } else {
            clusterProviderService.deleteCluster(serverId, clusterId);
            if (CollectionUtils.isEmpty(clusterProviderService.getClusters(serverId))) {
                serverService.deleteServer(serverId);
            }
        }
    }
}
