/*
 * Reads, saves and deletes managed clusters stored under a composite key of server id and cluster
 * id, with a second lookup by view id. Every single-cluster lookup goes through a protected
 * getManagedClusterInternal overload, which throws ManagedClusterNotFoundException when no row
 * matches; the public transactional methods wrap these overloads. Saving either updates the name
 * of the stored row or inserts the given object, then flushes and re-reads it. Deletion is refused
 * while transitions still reference the cluster. Otherwise it removes the credentials, then the
 * row, then any cluster or server records left with nothing under them.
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

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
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
        return managedClusterRepository.findAll(PageRequest.of(pageNumber, pageSize));
    }

    /**
     * When the lookup throws ManagedClusterNotFoundException, the transaction is not marked for
     * rollback, so a caller in the same transaction can catch the exception and carry on.
     */
    @Transactional(readOnly = true, noRollbackFor = ManagedClusterNotFoundException.class)
    public ManagedCluster getManagedCluster(Long serverId, String clusterId) {
        return getManagedClusterInternal(serverId, clusterId);
    }

    /**
     * Builds the composite key from both ids, and the exception reports both of them when no row
     * matches.
     */
    protected ManagedCluster getManagedClusterInternal(Long serverId, String clusterId) {
        return managedClusterRepository.findById(ManagedClusterPK.builder()
                        .serverId(serverId)
                        .clusterId(clusterId)
                        .build())
                .orElseThrow(() -> new ManagedClusterNotFoundException(serverId, clusterId));
    }

    @Transactional(readOnly = true)
    public boolean exists(Long serverId, String clusterId) {
        return managedClusterRepository.existsById(ManagedClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build());
    }

    @Override
    @Transactional(readOnly = true)
    public ManagedCluster getManagedCluster(ManagedClusterPK managedClusterId) {
        return getManagedClusterInternal(managedClusterId.getServerId(), managedClusterId.getClusterId());
    }

    /**
     * Key-based overload used by the other methods here, so they share one lookup path and its
     * not-found exception.
     */
    protected ManagedCluster getManagedClusterInternal(ManagedClusterPK managedClusterId) {
        return getManagedClusterInternal(managedClusterId.getServerId(), managedClusterId.getClusterId());
    }

    @Transactional(readOnly = true)
    public ManagedCluster getManagedCluster(String viewId) {
        return getManagedClusterInternal(viewId);
    }

    /**
     * Missing view ids raise the not-found exception carrying the view id rather than the key.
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
     * Passes this service's definition reader to the inherited lookup; it runs without a
     * transaction of its own.
     */
    public ClusterDefinition getClusterDefinition(ClusterTypeId clusterTypeId) {
        return this.getClusterDefinition(clusterDefinitionReader, clusterTypeId);
    }

    @Transactional
    public ManagedCluster saveManagedCluster(ManagedCluster newSource) {
            if (StringUtils.isBlank(newSource.getViewId())) {
                newSource.setViewId(ClusterUtils.createViewId(newSource.getCluster()));
            }

        ManagedCluster managedCluster;
        try {
            // If a row with the same key exists, only the name is copied from newSource; every
            // other field of newSource is ignored.
            managedCluster = getManagedClusterInternal(newSource.getManagedClusterId());
            managedCluster.setName(newSource.getName());
        } catch (ManagedClusterNotFoundException e) {
            // No row with this key exists yet, so newSource itself is inserted as given.
            managedCluster = newSource;
        }
        managedCluster = managedClusterRepository.saveAndFlush(managedCluster);
        // Flushing writes the row at once, and refresh re-reads it so the returned object holds
        // what the database stored, including columns the database fills.
        managedClusterRepository.refresh(managedCluster);
        return managedCluster;
    }

    @Transactional
    public void deleteManagedCluster(Long serverId, String clusterId) {
        final ManagedCluster managedCluster = getManagedClusterInternal(serverId, clusterId);

        // Either non-empty list blocks deletion. The message lists the distinct transition ids
        // from both sides, and a null list counts as empty.
        if (CollectionUtils.isNotEmpty(managedCluster.getSourceTransitions()) ||
            CollectionUtils.isNotEmpty(managedCluster.getTargetTransitions())) {
            throw new ValidationException("The managed cluster cannot be deleted until all associated migrations " +
                "have been deleted! Existing migrations: %s ".formatted(
                    Stream.concat(Optional.ofNullable(managedCluster.getSourceTransitions())
                            .orElse(Collections.emptyList()).stream(),
                            Optional.ofNullable(managedCluster.getTargetTransitions())
                                    .orElse(Collections.emptyList()).stream())
                    .map(Transition::getId)
                    .collect(Collectors.toSet()))
            );
        }

        // Credentials are removed by view id and the entity's reference is cleared before the row
        // itself is deleted.
        credentialService.deleteCredentials(managedCluster.getViewId());
        managedCluster.setCredentials(null);
        managedClusterRepository.deleteByServerIdAndClusterId(serverId, clusterId);

        // With the row gone, an empty result means the server has no managed clusters left, so all
        // of its cluster records and the server are removed. For example, deleting A when server 7
        // also holds B takes the else branch: only A's cluster record goes, and server 7 stays
        // while getClusters(7) still returns something.
        if (CollectionUtils.isEmpty(managedClusterRepository.findAllByServerId(serverId))) {
            clusterProviderService.deleteClusters(serverId);
            serverService.deleteServer(serverId);
        } else {
            clusterProviderService.deleteCluster(serverId, clusterId);
            // determine if parent Server still has any downstream clusters
            if (CollectionUtils.isEmpty(clusterProviderService.getClusters(serverId))) {
                serverService.deleteServer(serverId);
            }
        }
    }
}
