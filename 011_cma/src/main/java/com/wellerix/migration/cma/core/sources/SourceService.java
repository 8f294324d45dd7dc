/*
 * Manages migration sources, each keyed by a source server id plus a source cluster id, stored
 * through SourceRepository. It covers lookup, creation from an already registered source cluster,
 * deletion that also removes the cluster and server, and changes to SSH settings and their stored
 * credential. Along the way it writes the source and transition slots of the shared Context.
 * createSource sets the context type, saves the row, adds a default label, publishes
 * SourceCreatedEvent and then scans component versions. updateSourceConfig applies SSH changes,
 * reloads the entity, and, if anything changed, rebuilds the Ansible data of every unfinished
 * transition of the source.
 */
package com.wellerix.migration.cma.core.sources;

import com.wellerix.migration.cma.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.SetSourceTypeIdContextEvent;
import com.wellerix.migration.cma.commons.context.SourceContextManager;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.sources.SourceType;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.sources.DefaultSourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceCreatedEvent;
import com.wellerix.migration.cma.commons.sources.SourceProvider;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.core.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.sources.definitions.SourceDefinition;
import com.wellerix.migration.cma.core.sources.definitions.SourceDefinitionNotFoundException;
import com.wellerix.migration.cma.core.sources.definitions.SourceDefinitionReader;
import com.wellerix.migration.cma.core.sources.label.LabelService;
import com.wellerix.migration.cma.core.sources.model.CreateSource;
import com.wellerix.migration.cma.core.sources.servers.SourceServerService;
import com.wellerix.migration.cma.core.sources.types.SourceTypeService;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.core.utils.ClusterUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that serves both as the source provider and as the source context manager; every
 * collaborator comes in through the constructor except the root directory, which is filled from
 * configuration.
 */
@Service
public class SourceService implements SourceContextManager, SourceProvider {
    /**
     * Shared holder whose source and transition slots are overwritten by the updateSourceContext
     * overloads and by updateContext.
     */
    private final Context context;
    private final SourceClusterService sourceClusterService;
    private final SourceServerService sourceServerService;
    private final SourceTypeService sourceTypeService;
    private final SourceDefinitionReader sourceDefinitionReader;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final CredentialService credentialService;
    private final AnsibleSandboxService ansibleSandboxService;
    private final TransitionDefinitionService transitionDefinitionService;
    /**
     * Field-injected from the AM2CM_ROOT property after construction, so it is not yet set inside
     * the constructor; used only as the root when building path substitutors for transitions.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;
    private final SourceRepository sourceRepository;

    public SourceService(SourceRepository sourceRepository,
                         Context context,
                         SourceServerService sourceServerService,
                         SourceClusterService sourceClusterService,
                         SourceTypeService sourceTypeService,
                         SourceDefinitionReader sourceDefinitionReader,
                         ApplicationEventPublisher applicationEventPublisher,
                         CredentialService credentialService,
                         AnsibleSandboxService ansibleSandboxService,
                         TransitionDefinitionService transitionDefinitionService) {
        this.sourceRepository = sourceRepository;
        this.context = context;
        this.sourceClusterService = sourceClusterService;
        this.sourceTypeService = sourceTypeService;
        this.sourceDefinitionReader = sourceDefinitionReader;
        this.applicationEventPublisher = applicationEventPublisher;
        this.sourceServerService = sourceServerService;
        this.credentialService = credentialService;
        this.ansibleSandboxService = ansibleSandboxService;
        this.transitionDefinitionService = transitionDefinitionService;
    }

    @Transactional(readOnly = true)
    public List<Source> getSources() {
        return sourceRepository.findAll();
    }

    @Override
    @Transactional(readOnly = true)
    public Source getSource(SourcePK sourceId) {
        // Splits the composite key and reuses the server/cluster lookup, so a missing row throws
        // SourceNotFoundException here too.
        return getSource(sourceId.getSourceServerId(), sourceId.getSourceClusterId());
    }

    @Transactional(readOnly = true)
    public Source getSource(String viewId) {
        // A view id with no matching row throws SourceNotFoundException carrying that view id.
        return sourceRepository.findByViewId(viewId).orElseThrow(() -> new SourceNotFoundException(viewId));
    }
    
    @Transactional(readOnly = true)
    public SourcePK getSourceId(String viewId) {
        return getSource(viewId).getSourceId();

    }

    /**
     * When reached through the Spring proxy, a not-found result does not mark a surrounding
     * transaction for rollback, so callers may catch it and go on.
     */
    @Transactional(readOnly = true, noRollbackFor = SourceNotFoundException.class)
    public Source getSource(Long sourceServerId, String sourceClusterId) {
        return sourceRepository.findById(SourcePK.builder()
                .sourceServerId(sourceServerId)
                .sourceClusterId(sourceClusterId)
                .build()).orElseThrow(() -> new SourceNotFoundException(sourceServerId, sourceClusterId));
    }


    /**
     * Idempotent variant: returns the existing row for the cluster's key if there is one;
     * otherwise saves a new source named after the cluster id, with a type derived from the
     * server's type class id. Unlike the CreateSource overload it sets no context, stores no
     * credential, adds no label and publishes no event.
     */
    @Deprecated
    @Transactional
    public Source createSource(SourceCluster sourceCluster) {
        return sourceRepository
                .findById(SourcePK.builder()
                    .sourceServerId(sourceCluster.getSourceServerId())
                    .sourceClusterId(sourceCluster.getClusterId())
                    .build()).orElseGet(() -> sourceRepository.save(
                                Source.builder()
                                    .sourceTypeId(DefaultSourceClientService.getSourceTypeIdByClassId(sourceCluster.getSourceServer(),
                                            sourceCluster.getClusterId(),
                                            sourceCluster.getSourceServer().getSourceTypeClassId()))
                                    .sourceServerId(sourceCluster.getSourceServerId())
                                    .sourceClusterId(sourceCluster.getClusterId())
                                    .name(sourceCluster.getClusterId())
                                    .viewId(ClusterUtils.createViewId(sourceCluster))
                                    .build()
                        ));
    }

    @Transactional
    public Source createSource(CreateSource createSource) {
        SourcePK sourceId = SourcePK.builder()
                .sourceServerId(createSource.getSourceServerId())
                .sourceClusterId(createSource.getSourceClusterId())
                .build();
        // A source already stored under the same server and cluster ids is rejected with
        // ValidationException instead of being overwritten.
        Optional<Source> existingSource = sourceRepository.findById(sourceId);
        if (existingSource.isPresent()) {
            throw new ValidationException(String.format("Source (serverId: %d, clusterId: %s) already exist!",
                    createSource.getSourceServerId(), createSource.getSourceClusterId()));
        }
        // The cluster must already be registered; its type id selects the SourceType whose enum
        // type is copied onto the source.
        SourceCluster sourceCluster = sourceClusterService.getSourceCluster(createSource.getSourceServerId(),
                createSource.getSourceClusterId());
        SourceType sourceType = sourceTypeService.getSourceType(sourceCluster.getSourceTypeId());
        SourceTypeId sourceTypeId = sourceType.getType();
        // The source context carries the new type for the rest of this request, before the
        // credential, label and scan steps run.
        updateSourceContext(sourceTypeId);
        // Must be non-null: its fields are read without a check.
        SshSettings sshSettings = createSource.getSshSettings();

        SourceServer sourceServer = sourceCluster.getSourceServer();
        String viewId = ClusterUtils.createViewId(sourceCluster);
        Source source = Source.builder()
                .sourceTypeId(sourceTypeId)
                .sourceServerId(createSource.getSourceServerId())
                .sourceClusterId(createSource.getSourceClusterId())
                .name(sourceCluster.getClusterId())
                .viewId(viewId)
                .sourceServer(sourceServer)
                .sourceCluster(sourceCluster)
                .sourceType(sourceType)
                .autoConfigureSsh(sshSettings.isAutoConfigureSsh())
                .sshSettingType(sshSettings.getType())
                .sshPort(sshSettings.getSshPort())
                .build();
        // With auto-configuration on, a blank key fails before anything is written; otherwise the
        // key is stored as a credential under the view id and attached to the source.
        if (sshSettings.isAutoConfigureSsh()) {
            if (StringUtils.isBlank(sshSettings.getSshKey())) {
                throw new ValidationException("Missing SSH key or password!");
            }
            Credential sshCredential = credentialService.saveSshCredential(viewId,
                    sshSettings.getSshUser(), sshSettings.getSshKey());
            source.setCredentials(Collections.singleton(sshCredential));
        }
        // Flushing writes the row before the label is created and the event is published, both of
        // which receive the new source.
        sourceRepository.saveAndFlush(source);
        // LabelService is looked up from the application context when this runs instead of being
        // injected.
        ApplicationContextProvider.getApplicationContext().getBean(LabelService.class)
                .createDefaultLabel(source.getSourceId());
        applicationEventPublisher.publishEvent(
                SourceCreatedEvent.builder().eventSource(this).source(source).build()
        );
        // Component versions are scanned last, with the composite key and the type resolved above.
        sourceClusterService.scanComponentVersion(sourceId, sourceTypeId);
        return source;
    }

    /**
     * Scans the loaded definitions in order and returns the first whose type string converts to
     * the requested type; no match throws SourceDefinitionNotFoundException.
     */
    public SourceDefinition getSourceDefinition(SourceTypeId sourceTypeId) {
        return sourceDefinitionReader.getSourcesDefinition().getSourceDefinitions()
                .stream()
                .filter(d -> SourceTypeId.valueOf(d.getSourceType()) == sourceTypeId)
                .findFirst()
                .orElseThrow(() -> new SourceDefinitionNotFoundException(sourceTypeId));
    }

    public Page<Source> getSources(int pageNumber, int pageSize) {
        // Page numbers are zero-based in PageRequest.of, so (0, 20) returns the first twenty
        // sources; a negative page or a size below one makes PageRequest.of throw
        // IllegalArgumentException.
        return sourceRepository.findAll(PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Runs for every SetSourceTypeIdContextEvent published in the application context and only
     * records the type.
     */
    @EventListener
    @Override
    public void updateSourceContext(SetSourceTypeIdContextEvent event) {
        updateSourceContext(event.getSourceTypeId());
    }

    @Override
    public void updateSourceContext(SourceTypeId sourceTypeId) {
        // Sets the type alone; any source already in the context stays there.
        context.getSourceContext().setSourceTypeId(sourceTypeId);
    }

    @Override
    public void updateSourceContext(Source source) {
        // Writes the source and then its type, so both slots describe the same source.
        context.getSourceContext().setSource(source);
        updateSourceContext(source.getSourceTypeId());
    }

    @Override
    @Transactional
    public void updateSourceContext(SourcePK sourceId) {
        // A missing source throws before the context is touched.
        Source source = getSource(sourceId);
        updateSourceContext(source);
    }

    @Override
    @Transactional
    public void updateSourceContext(String sourceViewId) {
        Source source = getSource(sourceViewId);
        updateSourceContext(source);
    }

    @Override
    public void updateSourceCommandExecutionId(Long sourceCommandExecutionId) {
        context.getSourceContext().setSourceCommandExecutionId(sourceCommandExecutionId);
    }

    @Override
    public void clear() {
        clear(context);
    }

    @Transactional
    @SuppressWarnings("PMD.AvoidThrowingRawExceptionTypes")
    public void deleteSource(Long sourceServerId, String sourceClusterId) {
        // Throws SourceNotFoundException when no source has this key.
        Source source = getSource(sourceServerId, sourceClusterId);
        // Deletion is refused while any migration references the source; the message lists their
        // ids, e.g. transitions 3 and 7 give "Existing migrations: [3, 7] ".
        if (CollectionUtils.isNotEmpty(source.getTransitions())) {
            throw new ValidationException(
                    "The source cannot be deleted until all associated migrations have been deleted! " +
                            "Existing migrations: %s "
                            .formatted(source.getTransitions().stream()
                                    .map(Transition::getId)
                                    .collect(Collectors.toList()))
            );
        }
        // The row goes first, then every credential stored under its view id.
        sourceRepository.deleteBySourceServerIdAndSourceClusterId(sourceServerId, sourceClusterId);
        credentialService.deleteCredentials(source.getViewId());
        // The remaining-sources query runs after the delete. Example: server 5 holds sources on
        // clusters A and B; deleting A leaves B, so only cluster A is removed and server 5 stays
        // while cluster B exists. Deleting B afterwards finds no sources, so all clusters of
        // server 5 and the server itself are removed.
        if (CollectionUtils.isEmpty(sourceRepository.findAllBySourceServerId(sourceServerId))) {
            sourceClusterService.deleteSourceClusters(sourceServerId);
            sourceServerService.deleteSourceServer(sourceServerId);
        } else {
            sourceClusterService.deleteSourceCluster(sourceServerId, sourceClusterId);
            if (CollectionUtils.isEmpty(sourceClusterService.getSourceClusters(sourceServerId))) {
                sourceServerService.deleteSourceServer(sourceServerId);
            }
        }
    }

    @Transactional
    public Source updateSourceConfig(Long serverId, String clusterId, SshSettings sshSettings) {
        SourcePK sourceId = SourcePK.builder()
                .sourceServerId(serverId)
                .sourceClusterId(clusterId)
                .build();
        // The key is built before this check, but the check runs before the repository is queried,
        // so a null id or empty cluster id never reaches findById.
        if (serverId == null || StringUtils.isEmpty(clusterId)) {
            throw new ApiException("Source server id and cluster id can not be null!");
        }
        Source source = sourceRepository.findById(sourceId)
                .orElseThrow(() -> new SourceNotFoundException(serverId, clusterId));

        // True when any SSH field or the stored credential was changed, added or removed.
        boolean sshChanged = updateSourceSshSettings(source, sshSettings);
        // Reloads the entity state from the database before its transitions are read for
        // propagation.
        sourceRepository.refresh(source);
        propagateChangesToExistingTransitions(source, sshChanged);
        return source;
    }

    @Transactional(readOnly = true)
    public List<Source> getSources(SourceTypeId sourceTypeId) {
        return sourceRepository.findAllBySourceTypeId(sourceTypeId);
    }

    @Transactional(readOnly = true)
    public List<Source> getSources(SourceTypeClassId sourceTypeClassIdId) {
        // Filters by the type class, a grouping of source types, instead of a single type id.
        return sourceRepository.findAllBySourceTypeClassId(sourceTypeClassIdId);
    }

    @Transactional(readOnly = true)
    public List<Source> findByKeyword(String keyword) {
        return sourceRepository.findByKeyword(keyword);
    }

    @Override
    @Transactional
    public Source saveSource(Source source) {
        return sourceRepository.save(source);
    }

    /**
     * Compares incoming settings with the stored ones, copies any differences onto the entity and
     * brings the SSH credential in line; the returned flag decides whether transitions are
     * rebuilt.
     */
    @SuppressWarnings("PMD.COD5")
    private boolean updateSourceSshSettings(Source source, SshSettings sshSettings) {
        boolean sshChanged = false;
        // A difference in any one of the three fields copies all three and flags a change.
        if (source.isAutoConfigureSsh() != sshSettings.isAutoConfigureSsh()
                || source.getSshPort() != sshSettings.getSshPort()
                || source.getSshSettingType() != sshSettings.getType()) {
            source.setAutoConfigureSsh(sshSettings.isAutoConfigureSsh());
            source.setSshSettingType(sshSettings.getType());
            source.setSshPort(sshSettings.getSshPort());
            sshChanged = true;
        }
        // The credential key is recomputed from the source's cluster, the same view id
        // createSource stores credentials under.
        String sourceViewId = ClusterUtils.createViewId(source.getSourceCluster());
        Credential sshCredential = credentialService.getRealSshCredential(sourceViewId);
        // a masked key from the client means the stored key is kept
        if (sshCredential != null
                && sshSettings.isAutoConfigureSsh()
                && DataMaskingUtils.isMaskedPassword(sshSettings.getSshKey())) {
            // After this swap, the comparison further down sees the stored key matched with itself
            // and reports no change for a masked key.
            sshSettings.setSshKey(sshCredential.getSecretKey());
        }
        // Three outcomes: no stored credential saves a new one and attaches it, even when
        // auto-configuration is off; a stored one with auto-configuration off is deleted;
        // otherwise it is re-saved only if user or key differ. Example: same user, new key gives a
        // save and true.
        if (sshCredential == null) {
            sshChanged = true;
            sshCredential = credentialService.saveSshCredential(
                    sourceViewId, sshSettings.getSshUser(), sshSettings.getSshKey());
            source.getCredentials().add(sshCredential);
        } else if (!sshSettings.isAutoConfigureSsh()) {
            // The credential to delete is looked up again through getSshCredential rather than
            // reusing the one read above.
            Credential credential = credentialService.getSshCredential(sourceViewId);
            credentialService.deleteCredential(credential);
            sshChanged = true;
        } else if (!StringUtils.equals(sshCredential.getAccessKey(), sshSettings.getSshUser())
                || !StringUtils.equals(sshCredential.getSecretKey(), sshSettings.getSshKey())) {
            sshChanged = true;
            credentialService.saveSshCredential(sourceViewId,
                    sshSettings.getSshUser(), sshSettings.getSshKey());
        }
        return sshChanged;
    }

    /**
     * Does nothing unless SSH settings changed. Each transition not at 100 percent has its context
     * set, its definition resolved from the cluster's current version, source version and
     * transition type, and its Ansible data rebuilt with sshChanged forced to true.
     */
    private void propagateChangesToExistingTransitions(Source source, boolean sshChanged) {
        if (sshChanged) {
            // The source context is set first; updateContext then replaces the source slot with
            // each transition's own source.
            updateSourceContext(source);
            for (Transition transition : source.getTransitions()) {
                // A transition at exactly 100 percent is skipped, e.g. one at 99 is rebuilt and
                // one at 100 is left alone.
                if (transition.getPercent() != 100) {
                    updateContext(transition);
                    TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
                            transition.getSource().getSourceCluster().getCurrentVersion(),
                            transition.getSource().getSourceCluster().getSourceVersion(),
                            transition.getTransitionType()
                    );
                    TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
                    // Paths are resolved by a substitutor built from the root directory, the
                    // transition id and the plugin's data and script directories, together with
                    // the definition's vars and inventory paths.
                    ansibleSandboxService.updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery.builder()
                            .sourceServer(transition.getSourceServer())
                            .sourceClusterId(transition.getSourceClusterId())
                            .source(transition.getSource())
                            .targetServer(transition.getTargetServer())
                            .targetClusterId(transition.getTargetClusterId())
                            .target(transition.getTarget())
                            .transition(transition)
                            .pathVariableSubstitutor(
                                    PathUtils.getPathVariableSubstitutor(am2cmRootDir,
                                            transition.getId(),
                                            transitionPlugin.getDataDir(),
                                            transitionPlugin.getScriptDir()
                                    )
                            )
                            .varsDefinitionPath(transitionDefinition.getVarsDefinitionPath())
                            .inventoryDefinitionPath(transitionDefinition.getInventoryDefinitionPath())
                            .sshChanged(true)
                            .build()
                    );
                }
            }
        }
    }

    /**
     * Overwrites every transition slot and both source slots, so each loop pass leaves the context
     * describing the transition just processed.
     */
    private void updateContext(Transition transition) {
        context.getTransitionContext().setTransition(transition);
        context.getTransitionContext().setTransitionTypeId(transition.getTransitionType().getId());
        context.getTransitionContext().setTransitionAdditionalParam(transition.getAdditionalParam());
        context.getTransitionContext().setPluginId(new PluginId(transition.getTransitionType().getTransitionPluginId()));
        context.getSourceContext().setSource(transition.getSource());
        context.getSourceContext().setSourceTypeId(transition.getSource().getSourceTypeId());
    }
}
