/*
 * Creates and reconfigures sources, the ManagedCluster records that pair a server with one of its
 * clusters, and keeps the shared Context pointing at the source and transition being handled.
 * createSource rejects duplicates, loads the cluster and gates two cluster types behind a feature
 * flag. It then sets the source context, stores SSH and sudo credentials, saves the source and
 * starts a component version scan. updateSourceConfig rewrites only the SSH and sudo settings that
 * differ from what is stored. When anything changed, it points the Context at each unfinished
 * transition of the source in turn and has AnsibleSandboxService regenerate its Ansible data.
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
     * Shared state: the source context receives the cluster type and managed cluster, and
     * updateContext fills the transition context.
     */
    private final Context context;
    private final ClusterTypeService clusterTypeService;
    private final AnsibleSandboxService ansibleSandboxService;
    private final TransitionDefinitionService transitionDefinitionService;
    private final FeatureFlagService featureFlagService;

    /**
     * Home directory from the cma.home property, used only as the root when each transition's path
     * variable substitutor is built.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * The repository, definition reader, server provider, source cluster service and credential
     * service go to ManagedClusterService. The managedClusterRepository, clusterProviderService
     * and credentialService used below are inherited from it, not declared here.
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
        ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
                .serverId(createSource.getServerId())
                .clusterId(createSource.getClusterId())
                .build();
        // Duplicate check on the composite key of server id and cluster id. An existing pair fails
        // with ValidationException before any cluster lookup or credential write.
        Optional<ManagedCluster> existingSource = managedClusterRepository.findById(managedClusterId);
        if (existingSource.isPresent()) {
            throw new ValidationException(String.format("ManagedCluster (serverId: %d, clusterId: %s) already exist!",
                    createSource.getServerId(),
                    createSource.getClusterId()));
        }
        // The cluster type, and so the feature flag check and the view id, come from the cluster
        // the provider returns, not from the request.
        Cluster cluster = clusterProviderService.getCluster(createSource.getServerId(), createSource.getClusterId());
        ClusterType clusterType = clusterTypeService.getClusterType(cluster.getClusterTypeId());
        ClusterTypeId clusterTypeId = clusterType.getType();
        // DE_PVC_BASE and GIT_PVC_BASE sources are accepted only while the effective
        // cma.cde-git-migration-enabled flag is true. Every other type skips the flag lookup
        // because && short-circuits.
        if ((clusterTypeId == ClusterTypeId.DE_PVC_BASE || clusterTypeId == ClusterTypeId.GIT_PVC_BASE) &&
                !featureFlagService.getEffectiveBoolean("cma.cde-git-migration-enabled")) {
            throw new ValidationException("CDE Airflow to Git migration feature is disabled.");
        }
        // The context gets the cluster type before credentials are saved or the entity is
        // persisted, so it is already set even if a later step throws.
        updateSourceContext(clusterTypeId);

        SshSettings sshSettings = createSource.getSshSettings();

        Server server = cluster.getServer();
        // One view id keys both credentials and becomes the source's viewId, which ties the saved
        // secrets to this source.
        String viewId = ClusterUtils.createViewId(cluster);
        // The source's name is set to the cluster id. The SSH user and key are not put on the
        // entity; they go only into the SSH credential below.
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

        // With auto-configure off, the set holds only the sudo credential; with it on and a
        // non-blank key, it holds both. With it on and a blank or null key, creation throws before
        // either credential is saved.
        Set<Credential> credentials = new HashSet<>();
        if (sshSettings.isAutoConfigureSsh()) {
            if (StringUtils.isBlank(sshSettings.getSshKey())) {
                throw new ValidationException("Missing SSH key or password!");
            }
            Credential sshCredential = credentialService.saveSshCredential(
                    viewId,
                    sshSettings.getSshUser(),
                    sshSettings.getSshKey());
            credentials.add(sshCredential);
        }
        // saveSudoPasswordCredential is called for every new source, whatever the sudo password
        // is, null included.
        Credential sudoPasswordCredential = credentialService.saveSudoPasswordCredential(viewId, createSource.getSudoPassword());
        credentials.add(sudoPasswordCredential);
        source.setCredentials(credentials);
        // saveAndFlush writes the source before the scan, which is handed only the key.
        managedClusterRepository.saveAndFlush(source);

        // compute the component version of the source once it's added
        clusterProviderService.scanComponentVersion(managedClusterId);
        return source;
    }

    /**
     * Spring invokes this for each published SetSourceTypeIdContextEvent. It sets only the cluster
     * type and leaves the managed cluster in the context as it was.
     */
    @EventListener
    public void updateSourceContext(final SetSourceTypeIdContextEvent event) {
        updateSourceContext(event.clusterTypeId());
    }

    public void updateSourceContext(ClusterTypeId clusterTypeId) {
        context.getSourceContext().setClusterTypeId(clusterTypeId);
    }

    /**
     * Writes the managed cluster and then its type id, so after this call both source context
     * fields refer to the same source.
     */
    @Override
    public void updateSourceContext(ManagedCluster source) {
        context.getSourceContext().setManagedCluster(source);
        updateSourceContext(source.getClusterTypeId());
    }

    @Override
    @Transactional
    public void updateSourceContext(ManagedClusterPK managedClusterId) {
        ManagedCluster source = getManagedClusterInternal(managedClusterId);
        updateSourceContext(source);
    }

    /**
     * Same as the key overload, but looks the source up by its view id inside a transaction.
     */
    @Transactional
    public void updateSourceContext(String sourceViewId) {
        ManagedCluster source = getManagedClusterInternal(sourceViewId);
        updateSourceContext(source);
    }

    /**
     * Only stores the id in the source context; nothing in this class reads it back.
     */
    @Override
    public void updateSourceCommandExecutionId(Long sourceCommandExecutionId) {
        context.getSourceContext()
                .setClusterCommandExecutionId(sourceCommandExecutionId);
    }

    @Override
    public void updateSourceCommandVarsDefinitionPath(String varsDefinitionPath) {
        context.getSourceContext()
                .setClusterCommandVarsDefinitionPath(varsDefinitionPath);
    }

    /**
     * Hands this service's Context to clear(Context).
     */
    public void clear() {
        clear(context);
    }

    /**
     * Applies the SSH settings first, then the sudo password. Each step reports whether it wrote
     * anything, and the two results are OR-ed, so a change in either one reaches the transitions.
     * securitySettings and its SshSettings are read without a null check.
     */
    @Transactional
    public ManagedCluster updateSourceConfig(Long serverId, String clusterId, SecuritySettings securitySettings) {
        ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build();
        // The key is built first but not used until the lookup below. A null server id or an empty
        // cluster id therefore fails with ApiException before any database access.
        if (serverId == null || StringUtils.isEmpty(clusterId)) {
            throw new ApiException("ManagedCluster server id and cluster id can not be null!");
        }
        ManagedCluster source = managedClusterRepository.findById(managedClusterId)
                .orElseThrow(() -> new ManagedClusterNotFoundException(serverId, clusterId));

        boolean sshChanged = updateSourceSshSettings(source, securitySettings.getSshSettings());

        boolean sudoChanged = updateSourceSudoPassword(source, securitySettings.getSudoPassword());

        // Runs after both credential updates and before propagation, so the transition loop works
        // on the refreshed entity.
        managedClusterRepository.refresh(source);
        propagateChangesToExistingTransitions(source, sshChanged || sudoChanged);
        return source;
    }

    /**
     * A change is marked by a differing auto-configure flag, port or SSH type, which are copied
     * onto the entity together, or by creating, deleting or rewriting the stored SSH credential.
     * Example: the stored credential has user root and key K, and the request has auto-configure
     * on, the same port and type, user root and a masked key. The key is replaced by K, user and
     * key match, and the method returns false.
     */
    private boolean updateSourceSshSettings(ManagedCluster source, SshSettings sshSettings) {
        boolean sshChanged = false;
        // If ssh settings are modified
        if (source.isAutoConfigureSsh() != sshSettings.isAutoConfigureSsh()
                || source.getSshPort() != sshSettings.getSshPort()
                || source.getSshSettingType() != sshSettings.getType()) {
            source.setAutoConfigureSsh(sshSettings.isAutoConfigureSsh());
            source.setSshSettingType(sshSettings.getType());
            source.setSshPort(sshSettings.getSshPort());
            sshChanged = true;
        }
        // The view id is rebuilt from the linked cluster, not read from the entity, and it keys
        // every credential call below.
        String sourceViewId = ClusterUtils.createViewId(source.getCluster());
        Credential sshCredential = credentialService.getRealSshCredential(sourceViewId);
        // A masked key sent back by the client means unchanged, so it is swapped for the stored
        // secret before the comparison. Without this swap, the key would differ and the mask
        // itself would be saved as the new key.
        if (sshCredential != null && sshSettings.isAutoConfigureSsh() && DataMaskingUtils.isMaskedPassword(sshSettings.getSshKey())) {
            sshSettings.setSshKey(sshCredential.getSecretKey());
        }
        // With no stored credential, one is created and counted as a change only when
        // auto-configure is on.
        if (sshCredential == null) {
            if (sshSettings.isAutoConfigureSsh()) {
                sshChanged = true;
                sshCredential = credentialService.saveSshCredential(sourceViewId, sshSettings.getSshUser(), sshSettings.getSshKey());
                source.getCredentials().add(sshCredential);
            }
        } else if (!sshSettings.isAutoConfigureSsh()) {
            // Auto-configure was turned off while a credential exists, so the credential is
            // fetched through getSshCredential and deleted.
            Credential credential = credentialService.getSshCredential(sourceViewId);
            credentialService.deleteCredential(credential);
            sshChanged = true;
        } else if (!StringUtils.equals(sshCredential.getAccessKey(), sshSettings.getSshUser()) ||
                !StringUtils.equals(sshCredential.getSecretKey(), sshSettings.getSshKey())) {
            // The user (stored as the credential's access key) or the key differs, so the
            // credential is saved again with both new values.
            sshChanged = true;
            credentialService.saveSshCredential(sourceViewId, sshSettings.getSshUser(), sshSettings.getSshKey());
        }
        return sshChanged;
    }

    /**
     * Returns true whenever it saves. StringUtils.equals treats two nulls as equal, so a stored
     * null secret with a null request is no change. A stored "a" against a requested "b" is saved
     * and reported.
     */
    private boolean updateSourceSudoPassword(ManagedCluster target, String sudoPassword) {
        String sourceViewId = ClusterUtils.createViewId(target.getCluster());
        Credential sudoPasswordCredential = credentialService.getRealSudoPasswordCredential(sourceViewId);
        if (sudoPasswordCredential == null || !StringUtils.equals(sudoPasswordCredential.getSecretKey(), sudoPassword)) {
            credentialService.saveSudoPasswordCredential(sourceViewId, sudoPassword);
            return true;
        }
        return false;
    }

    /**
     * The flag is true when the SSH or the sudo settings changed. The source context is set once
     * up front, and then updateContext overwrites both contexts for each unfinished transition
     * before its Ansible data is rebuilt. If any transition was processed, the Context ends
     * pointing at the last one.
     */
    private void propagateChangesToExistingTransitions(ManagedCluster source, boolean sshChanged) {
        if (sshChanged) {
            updateSourceContext(source);
            for (Transition transition : source.getSourceTransitions()) {
                // do not update the completed transitions
                if (transition.getPercent() != 100) {
                    // Runs before the Ansible update, so the Context holds this transition's type,
                    // plugin and source during it.
                    updateContext(transition);
                    // The definition is picked by the source cluster's current version, its source
                    // version and the transition type. It supplies the vars and inventory
                    // definition paths passed below.
                    TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
                            transition.getSource().getCluster().getCurrentVersion(),
                            transition.getSource().getCluster().getSourceVersion(),
                            transition.getTransitionType());
                    // The plugin's data and script directories, together with cmaHomeDir and the
                    // transition id, build this transition's path variable substitutor.
                    TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
                    // sshChanged is passed as true even when only the sudo password changed, since
                    // this loop runs only after some change.
                    ansibleSandboxService.updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery.builder()
                            .transition(transition)
                            .sourceServer(transition.getSourceServer())
                            .clusterId(transition.getSourceClusterId())
                            .source(transition.getSource())
                            .targetServer(transition.getTargetServer())
                            .targetClusterId(transition.getTargetClusterId())
                            .target(transition.getTarget())
                            .pathVariableSubstitutor(PathUtils.getPathVariableSubstitutor(cmaHomeDir,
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
     * Fills the transition context with the transition, its type id, its additional parameter and
     * its plugin id. Fills the source context with the transition's own source and that source's
     * type, replacing what updateSourceContext set before the loop.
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
