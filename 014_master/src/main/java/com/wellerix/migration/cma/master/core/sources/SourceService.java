/*
 * Creates managed source clusters, changes their SSH and sudo settings, and keeps the source and
 * transition parts of a shared Context up to date. createSource rejects duplicate keys, resolves
 * the cluster and its type, applies a feature flag to two cluster types, stores credentials under
 * a view id built from the cluster, persists the entity and then scans component versions.
 * updateSourceConfig finds an existing source, compares the SSH settings and sudo password with
 * what is stored, and rewrites the stored credentials where they differ. If either changed, the
 * Ansible data of every unfinished transition of that source is rebuilt, after the Context is set
 * to that transition.
 */
package com.wellerix.migration.cma.master.core.sources;

import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionReader;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.context.SetSourceTypeIdContextEvent;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.plugins.PluginId;
import com.wellerix.migration.cma.master.commons.sources.ServerProvider;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.master.core.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterRepository;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.models.security_settings.SecuritySettings;
import com.wellerix.migration.cma.master.core.models.security_settings.SshSettings;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.master.core.sources.model.CreateSource;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Primary;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Primary
@Service
public class SourceService extends ManagedClusterService implements SourceContextManager {

    /**
     * Shared context that this class writes. The updateSourceContext overloads fill its source
     * part, and updateContext fills both its source and transition parts.
     */
    private final Context context;
    private final ClusterTypeService clusterTypeService;
    private final AnsibleSandboxService ansibleSandboxService;
    private final TransitionDefinitionService transitionDefinitionService;
    private final FeatureFlagService featureFlagService;

    /**
     * Base directory read from the cma.home property. It is passed to each transition's path
     * variable substitutor.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * The repository, cluster definition reader, server provider, source cluster service and
     * credential service go to the superclass. The other services are kept here.
     */
    public SourceService(ManagedClusterRepository managedClusterRepository,
                         Context context,
                         ServerProvider serverProvider,
                         SourceClusterService sourceClusterService,
                         ClusterTypeService clusterTypeService,
                         ClusterDefinitionReader clusterDefinitionReader,
                         CredentialService credentialService,
                         AnsibleSandboxService ansibleSandboxService,
                         TransitionDefinitionService transitionDefinitionService,
                         FeatureFlagService featureFlagService) {
        super(managedClusterRepository, clusterDefinitionReader, serverProvider, sourceClusterService, credentialService);
        this.context = context;
        this.clusterTypeService = clusterTypeService;
        this.ansibleSandboxService = ansibleSandboxService;
        this.transitionDefinitionService = transitionDefinitionService;
        this.featureFlagService = featureFlagService;
    }

    @Transactional
    public ManagedCluster createSource(CreateSource createSource) {
        // Composite key of server id and cluster id. A second source with the same pair is
        // rejected before any other work is done.
        ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
                .serverId(createSource.getServerId())
                .clusterId(createSource.getClusterId()).build();
        Optional<ManagedCluster> existingSource = managedClusterRepository.findById(managedClusterId);
        if (existingSource.isPresent()) {
            throw new ValidationException(String.format("ManagedCluster (serverId: %d, clusterId: %s) already exist!", createSource.getServerId(), createSource.getClusterId()));
        }

        // The cluster is loaded by the same two ids, and its type id is resolved to a full
        // ClusterType.
        Cluster cluster = clusterProviderService.getCluster(createSource.getServerId(), createSource.getClusterId());

        ClusterType clusterType = clusterTypeService.getClusterType(cluster.getClusterTypeId());
        ClusterTypeId clusterTypeId = clusterType.getType();

        // Only DE_PVC_BASE and GIT_PVC_BASE depend on the cma.cde-git-migration-enabled flag.
        // Every other type passes this check whatever the flag says.
        if ((clusterTypeId == ClusterTypeId.DE_PVC_BASE || clusterTypeId == ClusterTypeId.GIT_PVC_BASE) &&
                !featureFlagService.getEffectiveBoolean("cma.cde-git-migration-enabled")) {
            throw new ValidationException("CDE Airflow to Git migration feature is disabled.");
        }

        // Only the type id goes into the source context here. The new ManagedCluster is not placed
        // there by this method.
        updateSourceContext(clusterTypeId);

        SshSettings sshSettings = createSource.getSshSettings();
        Server server = cluster.getServer();
        // View id built from the cluster. The credentials are stored under this id, and
        // updateSourceConfig rebuilds it from source.getCluster() to find them again.
        String viewId = ClusterUtils.createViewId(cluster);
        ManagedCluster source = ManagedCluster.builder()
                .clusterTypeId(clusterTypeId)
                .serverId(createSource.getServerId())
                .clusterId(createSource.getClusterId())
                .name(cluster.getClusterId())
                .viewId(viewId)
                .server(server)
                .cluster(cluster)
                .clusterType(clusterType)
                .autoConfigureSsh(sshSettings.isAutoConfigureSsh())
                .sshSettingType(sshSettings.getType())
                .sshPort(sshSettings.getSshPort())
                .build();

        // The SSH credential is added only when auto-configure is on, but the sudo password
        // credential is always saved. For example, with auto-configure off the set holds exactly
        // one credential.
        Set<Credential> credentials = new HashSet<>();
        if (sshSettings.isAutoConfigureSsh()) {
            // A null, empty or whitespace-only key is rejected, but only when auto-configure is
            // on.
            if (StringUtils.isBlank(sshSettings.getSshKey())) {
                throw new ValidationException("Missing SSH key or password!");
            }
            Credential sshCredential = credentialService.saveSshCredential(viewId, sshSettings.getSshUser(), sshSettings.getSshKey());
            credentials.add(sshCredential);
        }

        Credential sudoPasswordCredential = credentialService.saveSudoPasswordCredential(viewId, createSource.getSudoPassword());
        credentials.add(sudoPasswordCredential);
        source.setCredentials(credentials);

        // The flush writes the insert to the database at once, before the component version scan
        // runs for the same key.
        managedClusterRepository.saveAndFlush(source);

        clusterProviderService.scanComponentVersion(managedClusterId);

        return source;
    }

    /**
     * Spring calls this method for each published SetSourceTypeIdContextEvent. It copies only the
     * event's cluster type id into the source context.
     */
    @Override
    @EventListener
    public void updateSourceContext(final SetSourceTypeIdContextEvent event) {
        updateSourceContext(event.clusterTypeId());
    }

    /**
     * Sets only the type id and leaves any managed cluster already in the source context
     * unchanged.
     */
    @Override
    public void updateSourceContext(ClusterTypeId clusterTypeId) {
        context.getSourceContext().setClusterTypeId(clusterTypeId);
    }

    /**
     * Stores the cluster and then its own type id, so the two context values always describe the
     * same source.
     */
    @Override
    public void updateSourceContext(ManagedCluster source) {
        context.getSourceContext().setManagedCluster(source);
        updateSourceContext(source.getClusterTypeId());
    }

    /**
     * Loads the source by its composite key through the inherited lookup, then fills the context
     * with it.
     */
    @Override
    @Transactional
    public void updateSourceContext(ManagedClusterPK managedClusterId) {
        ManagedCluster source = getManagedClusterInternal(managedClusterId);
        updateSourceContext(source);
    }

    /**
     * Same as the key-based overload, but looks the source up by its view id.
     */
    @Override
    @Transactional
    public void updateSourceContext(String sourceViewId) {
        ManagedCluster source = getManagedClusterInternal(sourceViewId);
        updateSourceContext(source);
    }

    @Override
    public void updateSourceCommandExecutionId(Long sourceCommandExecutionId) {
        context.getSourceContext().setClusterCommandExecutionId(sourceCommandExecutionId);
    }

    @Override
    public void updateSourceCommandVarsDefinitionPath(String varsDefinitionPath) {
        context.getSourceContext().setClusterCommandVarsDefinitionPath(varsDefinitionPath);
    }

    /**
     * Delegates to clear(Context) with the shared context.
     */
    @Override
    public void clear() {
        clear(context);
    }

    ///////////////////
    // Source config
    ///////////////////

    @Transactional
    public ManagedCluster updateSourceConfig(Long serverId, String clusterId, SecuritySettings securitySettings) {
        // Steps run in a fixed order: validate and load the source, update the SSH settings,
        // update the sudo password, refresh the entity, then propagate the changes.
        ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build();
        // A null server id, or a null or empty cluster id, stops the call here, before the
        // repository lookup.
        if ((serverId == null) || (StringUtils.isEmpty(clusterId))) {
            throw new ApiException("ManagedCluster server id and cluster id can not be null!");
        }
        // A missing row raises ManagedClusterNotFoundException with both ids.
        ManagedCluster source = managedClusterRepository.findById(managedClusterId)
                .orElseThrow(() -> new ManagedClusterNotFoundException(serverId, clusterId));

        // Each update is stored in its own variable, so both always run. Combining the calls with
        // || would skip the sudo update whenever SSH had changed.
        boolean sshChanged = updateSourceSshSettings(source, securitySettings.getSshSettings());
        boolean sudoChanged = updateSourceSudoPassword(source, securitySettings.getSudoPassword());
        // Reloads the source from the database before its transitions are walked.
        managedClusterRepository.refresh(source);

        // A change to either the SSH settings or the sudo password triggers propagation.
        propagateChangesToExistingTransitions(source, sshChanged || sudoChanged);

        return source;
    }

    /**
     * Returns true if the auto-configure flag, port or setting type differs, or if the stored SSH
     * credential is created, deleted or rewritten. For example, a port change from 22 to 2222
     * alone returns true.
     */
    private boolean updateSourceSshSettings(ManagedCluster source, SshSettings sshSettings) {
        boolean sshChanged = false;
        if ((source.isAutoConfigureSsh() != sshSettings.isAutoConfigureSsh()) ||
                (source.getSshPort() != sshSettings.getSshPort()) ||
                (source.getSshSettingType() != sshSettings.getType())) {
            source.setAutoConfigureSsh(sshSettings.isAutoConfigureSsh());
            source.setSshSettingType(sshSettings.getType());
            source.setSshPort(sshSettings.getSshPort());
            sshChanged = true;
        }

        String sourceViewId = ClusterUtils.createViewId(source.getCluster());
        Credential sshCredential = credentialService.getRealSshCredential(sourceViewId);

        // A masked key from the caller is replaced by the stored secret. The comparison further
        // down then does not read the mask as a new key, so resending the mask with the same user
        // causes no rewrite.
        if ((sshCredential != null) && sshSettings.isAutoConfigureSsh() && DataMaskingUtils.isMaskedPassword(sshSettings.getSshKey())) {
            sshSettings.setSshKey(sshCredential.getSecretKey());
        }

        // A missing stored SSH credential is created, attached and counted as a change only when
        // auto-configure is on.
        if (sshCredential == null) {
            if (sshSettings.isAutoConfigureSsh()) {
                sshChanged = true;
                sshCredential = credentialService.saveSshCredential(sourceViewId, sshSettings.getSshUser(), sshSettings.getSshKey());
                source.getCredentials().add(sshCredential);
            }
        } else if (!sshSettings.isAutoConfigureSsh()) {
            Credential credential = credentialService.getSshCredential(sourceViewId);
            credentialService.deleteCredential(credential);
            sshChanged = true;
        } else if ((!StringUtils.equals(sshCredential.getAccessKey(), sshSettings.getSshUser())) || !StringUtils.equals(sshCredential.getSecretKey(), sshSettings.getSshKey())) {
            sshChanged = true;
            credentialService.saveSshCredential(sourceViewId, sshSettings.getSshUser(), sshSettings.getSshKey());
        }
        return sshChanged;

    }

    /**
     * Returns false only when a stored credential exists and its secret equals the new password.
     * StringUtils.equals treats two nulls as equal. In every other case the password is saved and
     * true is returned, including when nothing was stored before.
     */
    private boolean updateSourceSudoPassword(ManagedCluster target, String sudoPassword) {
        String sourceViewId = ClusterUtils.createViewId(target.getCluster());
        Credential sudoPasswordCredential = credentialService.getRealSudoPasswordCredential(sourceViewId);
        if ((sudoPasswordCredential != null) && StringUtils.equals(sudoPasswordCredential.getSecretKey(), sudoPassword)) {
            return false;
        } else {
            credentialService.saveSudoPasswordCredential(sourceViewId, sudoPassword);
            return true;
        }
    }

    /**
     * Does nothing unless the flag is set. The flag comes from SSH or sudo changes, and the query
     * always carries sshChanged(true) because it is built only on this path.
     */
    private void propagateChangesToExistingTransitions(ManagedCluster source, boolean sshChanged) {
        // Update source
        if (sshChanged) {
            updateSourceContext(source);

            // Refresh the ansible data of every transition that has not finished yet
            for (Transition transition : source.getSourceTransitions()) {
                if (transition.getPercent() != 100) {
                    // Each pass overwrites the transition context and the source context with the
                    // current transition's values. When the loop ends, the context holds the last
                    // transition that was refreshed.
                    updateContext(transition);
                    // The definition is chosen by the cluster's current version, its source
                    // version and the transition type. Its vars and inventory paths go into the
                    // query.
                    TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
                            transition.getSource().getCluster().getCurrentVersion(),
                            transition.getSource().getCluster().getSourceVersion(),
                            transition.getTransitionType());
                    // The plugin's data and script directories, together with cma.home and the
                    // transition id, build the path substitutor used for this transition.
                    TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();

                    ansibleSandboxService.updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery.builder()
                            .sourceServer(transition.getSourceServer())
                            .clusterId(transition.getSourceClusterId())
                            .source(transition.getSource())
                            .targetServer(transition.getTargetServer())
                            .targetClusterId(transition.getTargetClusterId())
                            .target(transition.getTarget())
                            .transition(transition)
                            .pathVariableSubstitutor(PathUtils.getPathVariableSubstitutor(
                                    cmaHomeDir,
                                    transition.getId(),
                                    transitionPlugin.getDataDir(),
                                    transitionPlugin.getScriptDir()))
                            .varsDefinitionPath(transitionDefinition.getVarsDefinitionPath())
                            .inventoryDefinitionPath(transitionDefinition.getInventoryDefinitionPath())
                            .sshChanged(true)
                            .build());
                }
            }
        }
    }

    /**
     * Copies the transition, its type id, additional parameter and plugin id into the transition
     * context. It also copies the transition's source and that source's type id into the source
     * context.
     */
    private void updateContext(Transition transition) {
        context.getTransitionContext().setTransition(transition);
        context.getTransitionContext().setTransitionTypeId(transition.getTransitionType().getId());
        context.getTransitionContext().setTransitionAdditionalParam(transition.getAdditionalParam());
        context.getTransitionContext().setPluginId(new PluginId(transition.getTransitionType().getTransitionPluginId()));
        context.getSourceContext().setManagedCluster(transition.getSource());
        context.getSourceContext().setClusterTypeId(transition.getSource().getClusterTypeId());
    }
}
