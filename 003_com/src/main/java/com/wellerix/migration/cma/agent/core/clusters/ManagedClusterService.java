/*
 * Manages the lifecycle of managed-cluster records in ManagedClusterRepository: lookup,
 * registration and removal. Registration reads the scanned Cluster and its type, saves SSH and
 * sudo credentials under the cluster's view id and persists the entity. It then attaches user
 * settings, links the cluster to the current CMA instance, rescans it, publishes a
 * SyncManagedClusterEvent and starts replication-manager registration. Deletion removes
 * executions, settings and credentials before the entity, then prunes the scanned cluster and the
 * source server once nothing else refers to them.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.agent.core.clusters.settings.ManagedClusterUserSettingService;
import com.wellerix.migration.cma.agent.core.servers.ClusterServerService;
import com.wellerix.migration.cma.agent.core.servers.ClusterService;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinition;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionReader;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master.commons.sources.BaseManagedClusterProvider;
import com.wellerix.migration.cma.master.commons.sources.SourceProvider;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterRepository;
import com.wellerix.migration.cma.master.core.models.security_settings.SshSettings;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppClusterRegister;
import com.wellerix.migration.cma.master.core.sources.ManagedClusterNotFoundException;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
public class ManagedClusterService extends BaseManagedClusterProvider implements SourceProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedClusterService.class);

    private final ManagedClusterRepository managedClusterRepository;

    private final ClusterService clusterService;
    private final CredentialService credentialService;
    private final ClusterTypeService clusterTypeService;
    private final CmaInstanceProvider cmaInstanceProvider;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final ClusterDefinitionReader clusterDefinitionReader;
    private final ManagedClusterUserSettingService managedClusterUserSettingService;
    /**
     * Injected as a lazy proxy, so the execution service bean is resolved on first use and not
     * when this service is constructed.
     */
    @Lazy
    protected final ClusterCommandExecutionService clusterCommandExecutionService;
    private final ManagedClusterMasterClient managedClusterMasterClient;
    private final ClusterServerService clusterServerService;
    private final ReplicationManagerAppClusterRegister clusterServiceRmClusterRegister;

    public ManagedClusterService(ManagedClusterRepository managedClusterRepository, ClusterService clusterService,
                                 CredentialService credentialService, ClusterTypeService clusterTypeService,
                                 CmaInstanceProvider cmaInstanceProvider, ApplicationEventPublisher applicationEventPublisher,
                                 ClusterDefinitionReader clusterDefinitionReader,
                                 ManagedClusterUserSettingService managedClusterUserSettingService,
                                 @Lazy ClusterCommandExecutionService clusterCommandExecutionService,
                                 ManagedClusterMasterClient managedClusterMasterClient, ClusterServerService clusterServerService,
                                 ReplicationManagerAppClusterRegister clusterServiceRmClusterRegister) {
        this.managedClusterRepository = managedClusterRepository;
        this.clusterService = clusterService;
        this.credentialService = credentialService;
        this.clusterTypeService = clusterTypeService;
        this.cmaInstanceProvider = cmaInstanceProvider;
        this.applicationEventPublisher = applicationEventPublisher;
        this.clusterDefinitionReader = clusterDefinitionReader;
        this.managedClusterUserSettingService = managedClusterUserSettingService;
        this.clusterCommandExecutionService = clusterCommandExecutionService;
        this.managedClusterMasterClient = managedClusterMasterClient;
        this.clusterServerService = clusterServerService;
        this.clusterServiceRmClusterRegister = clusterServiceRmClusterRegister;
    }

    @Transactional(readOnly = true)
    public List<ManagedCluster> getManagedClusters() {
        return managedClusterRepository.findAll();
    }

    @Transactional(readOnly = true)
    public ManagedCluster getManagedCluster(ManagedClusterPK managedClusterId) {
        return getManagedClusterInternal(managedClusterId.getServerId(), managedClusterId.getClusterId());
    }


    /**
     * Shared by the lookup, update and delete paths. It builds the composite key and throws
     * ManagedClusterNotFoundException with both key parts when no row matches, and it runs inside
     * the caller's transaction when there is one.
     */
    public ManagedCluster getManagedClusterInternal(Long serverId, String clusterId) {
        return managedClusterRepository.findById(ManagedClusterPK.builder().serverId(serverId).clusterId(clusterId).build())
                .orElseThrow(() -> new ManagedClusterNotFoundException(serverId, clusterId));
    }

    @Transactional
    public ManagedCluster saveManagedCluster(ManagedCluster managedCluster) {
        return null;
    }

    @Transactional
    public ManagedCluster createManagedCluster(@Valid @NotNull CreateManagedCluster createManagedCluster) {

        // A record with the same serverId and clusterId makes the request fail with
        // ValidationException before any credential is saved or any event is published.
        managedClusterRepository.findById(ManagedClusterPK.builder().serverId(createManagedCluster.serverId()).clusterId(createManagedCluster.clusterId()).build())
                .ifPresent(source -> {
                    throw new ValidationException(String.format("ManagedCluster (serverId: %d, clusterId: %s) already exist!",
                            createManagedCluster.serverId(), createManagedCluster.clusterId()));
                });

        return createNewManagedCluster(createManagedCluster);
    }

    private ManagedCluster createNewManagedCluster(CreateManagedCluster createManagedCluster) {
        // The cluster must already be known to ClusterService. Its type id is resolved to a
        // ClusterType, and that type's value becomes the managed cluster's clusterTypeId.
        Cluster cluster = clusterService.getCluster(createManagedCluster.serverId(), createManagedCluster.clusterId());
        ClusterType clusterType = clusterTypeService.getClusterType(cluster.getClusterTypeId());
        ClusterTypeId clusterTypeId = clusterType.getType();
        SshSettings sshSettings = createManagedCluster.sshSettings();
        // Credentials are saved under this view id and deleted under it in deleteSource, so both
        // paths depend on the same derived value.
        String viewId = ClusterUtils.createViewId(cluster);
        ManagedCluster managedCluster = ManagedCluster.builder()
                .clusterTypeId(clusterTypeId)
                .serverId(createManagedCluster.serverId())
                .clusterId(createManagedCluster.clusterId())
                .name(cluster.getClusterId())
                .viewId(viewId)
                .server(cluster.getServer())
                .cluster(cluster)
                .clusterType(clusterType)
                .autoConfigureSsh(sshSettings.isAutoConfigureSsh())
                .sshSettingType(sshSettings.getType())
                .sshPort(sshSettings.getSshPort())
                .build();
        Set<Credential> credentials = new HashSet<>();
        // An SSH credential is stored only when automatic SSH configuration is requested, and then
        // a non-blank key is required. For example, autoConfigureSsh true with an empty key fails
        // before anything is saved. When autoConfigureSsh is false, the key is ignored.
        if (sshSettings.isAutoConfigureSsh()) {
            if (StringUtils.isBlank(sshSettings.getSshKey())) {
                throw new ValidationException("Missing SSH key or password!");
            } else {
                Credential sshCredential = credentialService.saveSshCredential(viewId, sshSettings.getSshUser(), sshSettings.getSshKey());
                credentials.add(sshCredential);
            }
        }
        // The sudo password credential is saved whatever the SSH settings are.
        Credential sudoPasswordCredential = credentialService.saveSudoPasswordCredential(viewId, createManagedCluster.sudoPassword());
        credentials.add(sudoPasswordCredential);
        managedCluster.setCredentials(credentials);

        // saveAndFlush writes the row at once, so the persisted entity can be handed to the
        // user-settings service and its id used by the steps that follow.
        managedCluster = managedClusterRepository.saveAndFlush(managedCluster);
        if (createManagedCluster.userSettings() != null) {
            managedCluster.setManagedClusterUserSettings(managedClusterUserSettingService.createManagedClusterUserSettings(managedCluster, createManagedCluster.userSettings()));
        }
        // The steps after persisting run in this order: link the cluster to the current agent
        // instance, rescan it, publish the sync event, then start replication-manager
        // registration. The event's listener uses the default transactional phase, so it runs only
        // after this transaction commits.
        setManagedClusterForCmaInstance(managedCluster.getManagedClusterId());
        clusterService.scanCluster(cluster);
        applicationEventPublisher.publishEvent(new SyncManagedClusterEvent(managedCluster.getManagedClusterId()));
        clusterServiceRmClusterRegister.startRmClusterRegistration(managedCluster.getManagedClusterId(), managedCluster.getClusterTypeId());
        return managedCluster;
    }

    private void setManagedClusterForCmaInstance(ManagedClusterPK managedClusterId) {
        // Changes the current instance object in place. ManagedClusterSynchronizer later sends the
        // modified agent instance to the master.
        CmaAgentInstance currentCmaAgentInstance = cmaInstanceProvider.getCurrentCmaInstance();
        currentCmaAgentInstance.addManagedCluster(managedClusterId);
    }

    @Transactional
    public ManagedCluster updateSource(@Valid @NotNull ManagedClusterPK managedClusterId) {
        // Loading first makes an unknown key fail with ManagedClusterNotFoundException before any
        // event is published.
        ManagedCluster managedCluster = getManagedClusterInternal(managedClusterId.getServerId(), managedClusterId.getClusterId());
        applicationEventPublisher.publishEvent(new SyncManagedClusterEvent(managedClusterId));
        return managedCluster;
    }

    @Transactional
    public void deleteSource(@Valid @NotNull ManagedClusterPK managedClusterId, boolean forceDelete) {
        Long serverId = managedClusterId.getServerId();
        String clusterId = managedClusterId.getClusterId();
        // Unless forced, deletion is refused while the master server still reports this cluster.
        // forceDelete skips the remote check entirely.
        if (!forceDelete && managedClusterMasterClient.managedClusterExists(serverId, clusterId)) {
            throw new ValidationException("The managed cluster cannot be deleted because it exists on the master server! Please delete it from the master server first.");
        }
        // Loading before any deletion makes an unknown key fail early and supplies the view id
        // used to find the credentials.
        ManagedCluster managedCluster = getManagedClusterInternal(serverId, clusterId);
        clusterCommandExecutionService.deleteClusterCommandExecution(managedClusterId);
        managedClusterUserSettingService.deleteUserSettings(serverId, clusterId);
        credentialService.deleteCredentials(managedCluster.getViewId());
        // Clears the association on the loaded entity once its credentials are gone, before the
        // row itself is removed by key.
        managedCluster.setCredentials(null);
        managedClusterRepository.deleteByServerIdAndClusterId(serverId, clusterId);

        // Cleanup depends on what remains on the server. Example: server 7 manages clusters a and
        // b. Deleting a leaves b, so only cluster a is removed. Deleting b afterwards finds no
        // managed cluster left, so all clusters of server 7 and its source server are deleted.
        if (!managedClustersExist(serverId)) {
            clusterService.deleteClusters(serverId);
            clusterServerService.deleteSourceServer(serverId);
        } else {
            clusterService.deleteCluster(serverId, clusterId);
            // Even while other managed clusters exist, the source server is dropped once no
            // scanned clusters remain for it.
            if (CollectionUtils.isEmpty(clusterService.getClusters(serverId))) {
                clusterServerService.deleteSourceServer(serverId);
            }
        }
    }

    public boolean managedClustersExist(Long serverId) {
        // A one-element page is requested only to read the total count, which the Page reports
        // across all matching rows.
        return managedClusterRepository.findAllByServerId(serverId, Pageable.ofSize(1)).getTotalElements() > 0;
    }

    public ClusterDefinition getClusterDefinition(ClusterTypeId clusterTypeId) {
        return super.getClusterDefinition(clusterDefinitionReader, clusterTypeId);
    }
}
