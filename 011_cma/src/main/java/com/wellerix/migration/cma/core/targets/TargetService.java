/*
 * Manages stored targets, each keyed by a composite TargetPK of target server id and cluster id,
 * with a viewId built from that key's string form. Creating a target rejects duplicates, resolves
 * the type, server and cluster, saves the row, then attaches an SSH credential and user settings
 * and starts a component version scan. Deleting a target is refused while migrations refer to it;
 * otherwise it removes the row and its credentials, then the cluster and server once nothing else
 * uses them. Changing SSH settings updates the entity and its credential and, when anything
 * changed, rewrites Ansible data for every unfinished transition. As a TargetContextManager it
 * writes the current target, type, transition and source into the shared Context object.
 */
package com.wellerix.migration.cma.core.targets;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.SetTargetTypeIdContextEvent;
import com.wellerix.migration.cma.commons.context.TargetContextManager;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetType;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.core.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;
import com.wellerix.migration.cma.core.targets.definitions.TargetDefinition;
import com.wellerix.migration.cma.core.targets.definitions.TargetDefinitionNotFoundException;
import com.wellerix.migration.cma.core.targets.definitions.TargetDefinitionReader;
import com.wellerix.migration.cma.core.targets.definitions.TargetsDefinition;
import com.wellerix.migration.cma.core.targets.model.CreateTarget;
import com.wellerix.migration.cma.core.targets.servers.TargetServerService;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingDefinitionService;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingService;
import com.wellerix.migration.cma.core.targets.types.TargetTypeService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for physical target entity.
 */
@Service
public class TargetService implements TargetContextManager {

    /**
     * Read from the AM2CM_ROOT property; used only to build the path substitutor when Ansible data
     * is rewritten for existing transitions.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final TargetRepository targetRepository;
    /**
     * Shared mutable holder of target, transition and source state; every updateTargetContext
     * overload and updateContext overwrite its fields, and nothing here restores earlier values.
     */
    private final Context context;
    private final TargetTypeService targetTypeService;
    private final TargetServerService targetServerService;
    private final TargetClusterService targetClusterService;
    private final TargetDefinitionReader targetDefinitionReader;
    private final TargetUserSettingDefinitionService targetUserSettingDefinitionService;
    private final TargetUserSettingService targetUserSettingService;
    private final CredentialService credentialService;
    private final AnsibleSandboxService ansibleSandboxService;
    private final TransitionDefinitionService transitionDefinitionService;

    public TargetService(
            TargetRepository targetRepository,
            Context context,
            TargetTypeService targetTypeService,
            TargetServerService targetServerService,
            TargetClusterService targetClusterService,
            TargetDefinitionReader targetDefinitionReader,
            TargetUserSettingDefinitionService targetUserSettingDefinitionService,
            TargetUserSettingService targetUserSettingService,
            CredentialService credentialService,
            AnsibleSandboxService ansibleSandboxService,
            TransitionDefinitionService transitionDefinitionService
    ) {
        this.targetRepository = targetRepository;
        this.context = context;
        this.targetTypeService = targetTypeService;
        this.targetServerService = targetServerService;
        this.targetClusterService = targetClusterService;
        this.targetDefinitionReader = targetDefinitionReader;
        this.targetUserSettingDefinitionService = targetUserSettingDefinitionService;
        this.targetUserSettingService = targetUserSettingService;
        this.credentialService = credentialService;
        this.ansibleSandboxService = ansibleSandboxService;
        this.transitionDefinitionService = transitionDefinitionService;
    }

    /**
     * Load the target types and their user setting definitions from the target definitions.
     */
    @Transactional
    public void loadTargets() {
        // Read once and reused for every type in the loop below, so all lookups in one load run
        // against the same definitions object.
        TargetsDefinition targetsDefinition = targetDefinitionReader.getTargetsDefinition();
        // Every returned type must have a matching definition, or getTargetDefinition throws and
        // the whole @Transactional load fails.
        List<TargetType> targetTypes = targetTypeService.loadTargetTypes(targetsDefinition);

        // Runs once, before the loop, so all settings go through the disable step and only the
        // types from this load are then passed to createUserSettingDefinitions.
        targetUserSettingDefinitionService.disableTargetUserSettings();

        // Each loaded type is mapped to its definition, then to that definition's settings path,
        // and definitions are created from that path.
        targetTypes.stream()
                .map(TargetType::getType)
                .map(targetTypeId -> getTargetDefinition(targetsDefinition, targetTypeId))
                .map(TargetDefinition::getSettingsDefinitionPath)
                .forEach(targetUserSettingDefinitionService::createUserSettingDefinitions);
    }

    /**
     * Retrieves the {@link TargetDefinition} corresponding to the given the targetTypeId.
     * @param targetTypeId target type id.
     * @return the {@link TargetDefinition}
     */
    public TargetDefinition getTargetDefinition(TargetTypeId targetTypeId) {
        // Re-reads the definitions from the reader on every call instead of using a cached copy.
        return getTargetDefinition(targetDefinitionReader.getTargetsDefinition(), targetTypeId);
    }

    private TargetDefinition getTargetDefinition(TargetsDefinition targetsDefinition, TargetTypeId targetTypeId) {
        // Each definition's type string is converted with TargetTypeId.valueOf and compared by
        // identity; the first match wins, so a later duplicate definition for the same type is
        // never used.
        return targetsDefinition.getTargetDefinitions().stream()
                .filter(definition -> TargetTypeId.valueOf(definition.getTargetType()) == targetTypeId)
                .findFirst()
                .orElseThrow(() -> new TargetDefinitionNotFoundException(targetTypeId));
    }

    /**
     * Retrieves all available targets.
     * @return List of targets.
     */
    @Transactional(readOnly = true)
    public List<Target> getTargets() {
        // Loads every row with no paging.
        return targetRepository.findAll();
    }

    /**
     * Retrieves page of available targets.
     * @return Page of available targets.
     */
    @Transactional(readOnly = true)
    public Page<Target> getTargets(int pageNumber, int pageSize) {
        // Pages are zero-based, e.g. page 2 with size 50 covers rows 100 to 149; PageRequest.of
        // rejects a negative page number or a size below 1 with IllegalArgumentException.
        return targetRepository.findAll(PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Unpacks the composite key and delegates, so both key-based lookups share the same not-found
     * handling.
     */
    @Transactional(readOnly = true)
    public Target getTarget(TargetPK targetId) {
        return getTarget(targetId.getTargetServerId(), targetId.getTargetClusterId());
    }

    /**
     * Get a {@link Target} by its ID
     *
     * The target ID is based on a {@link TargetServer} and a cluster object.
     *
     * @param targetServerId the target server id
     * @param targetClusterId the target cluster id
     * @return the {@link Target} object
     */
    @Transactional(readOnly = true)
    public Target getTarget(Long targetServerId, String targetClusterId) {
        // A missing row raises TargetNotFoundException carrying both key parts rather than
        // returning null.
        return targetRepository.findById(
                TargetPK.builder().targetServerId(targetServerId).targetClusterId(targetClusterId).build()
                )
                .orElseThrow(() -> new TargetNotFoundException(targetServerId, targetClusterId));
    }

    /**
     * Get a {@link Target} object by its view id.
     *
     * @param viewId the views id
     * @return the matching {@link Target} object
     */
    @Transactional(readOnly = true)
    public Target getTarget(String viewId) {
        // Unlike the key-based lookups, the not-found exception here carries only the view id.
        return targetRepository.findByViewId(viewId)
                .orElseThrow(() -> new TargetNotFoundException(viewId));
    }

    /**
     * create new target.
     * @param targetCluster the target cluster.
     * @return The newly created target.
     */
    @Deprecated
    @Transactional
    public Target createTarget(
            TargetCluster targetCluster
    ) {
        // Returns the existing target for this server and cluster if one is stored, otherwise
        // saves a new one; unlike the CreateTarget overload it raises no duplicate error and
        // stores no SSH credential, user settings or version scan.
        Long targetServerId = targetCluster.getTargetServerId();
        String targetClusterId = targetCluster.getClusterId();
        // The generated name joins the server URL and cluster id, e.g. server URL srv and cluster
        // c1 give "srv - c1"; the type comes from the server's type string.
        return targetRepository.findById(TargetPK.builder()
                .targetServerId(targetServerId)
                .targetClusterId(targetClusterId)
                .build())
                .orElseGet(() -> targetRepository.save(Target.builder()
                                .targetServerId(targetServerId)
                                .targetClusterId(targetClusterId)
                                .name("%s - %s".formatted(targetCluster.getTargetServer().getServerUrl(), targetClusterId))
                                .targetTypeId(TargetTypeId.valueOf(targetCluster.getTargetServer().getType()))
                                .viewId(createViewId(targetCluster))
                                .targetServer(targetCluster.getTargetServer())
                                .targetCluster(targetCluster)
                                .build())
                );
    }

    @Transactional
    public Target updateTargetConfig(Long targetServerId,
                                  String targetClusterId,
                                  SshSettings sshSettings) {
        // The key is built before validation, but the check below rejects a null server id or a
        // null or empty cluster id before any lookup uses it.
        TargetPK targetPK = TargetPK.builder()
                .targetServerId(targetServerId)
                .targetClusterId(targetClusterId).build();
        if ((targetServerId == null) || StringUtils.isEmpty(targetClusterId)) {
            throw new ApiException("Target server Id and Cluster Id can not be null!");
        }
        boolean sshChanged = false;
        Target target = targetRepository.findById(targetPK)
                .orElseThrow(() -> new TargetNotFoundException(targetServerId, targetClusterId));
        // Both mutates the target's SSH fields and creates, replaces or deletes the stored
        // credential; the result says whether any of that happened.
        sshChanged = updateTargetSshSettings(target, sshSettings);
        if (sshChanged) {
            // Reached only when something changed, so an unchanged request causes no refresh and
            // no transition updates.
            targetRepository.refresh(target);

            // Must follow updateTargetSshSettings, since the rewritten Ansible data is built from
            // the target's new settings.
            propagateChangesToExistingTransitions(target);
        }

        // Returns the same instance that was loaded and refreshed, not a fresh lookup.
        return target;
    }

    /**
     * Reports a change when the auto-configure flag, port or setting type differ, or when the
     * credential is created, deleted or rewritten below.
     */
    private boolean updateTargetSshSettings(Target target, SshSettings sshSettings) {
        boolean sshChanged = false;
        if (target.isAutoConfigureSsh() != sshSettings.isAutoConfigureSsh()
                || target.getSshPort() != sshSettings.getSshPort()
                || target.getSshSettingType() != sshSettings.getType()) {
            target.setAutoConfigureSsh(sshSettings.isAutoConfigureSsh());
            target.setSshSettingType(sshSettings.getType());
            target.setSshPort(sshSettings.getSshPort());
            sshChanged = true;
        }

        // Credentials are keyed by this view id; it is rebuilt from the cluster with the same
        // createViewId used when the target was created.
        String targetViewId = createViewId(target.getTargetCluster());
        Credential sshCredential = credentialService.getRealSshCredential(targetViewId);
        // When the client sends back a masked key, the stored secret is put in its place, so the
        // comparison below sees no key change and any re-save keeps the real key.
        if (sshCredential != null
                && sshSettings.isAutoConfigureSsh()
                && DataMaskingUtils.isMaskedPassword(sshSettings.getSshKey()))
        {
            sshSettings.setSshKey(sshCredential.getSecretKey());
        }
        // no ssh key is created before
        if (sshCredential == null) {
            // This branch runs whether or not auto-configure is requested, and it always counts as
            // a change.
            sshChanged = true;
            sshCredential = credentialService.saveSshCredential(targetViewId,
                    sshSettings.getSshUser(),
                    sshSettings.getSshKey());
            // Adds to the target's existing credential collection rather than replacing it.
            target.getCredentials().add(sshCredential);
        }
        // checked use the default ssh key
        else if (!sshSettings.isAutoConfigureSsh()) {
            // Auto-configure turned off with a credential present: the credential found by
            // getSshCredential is deleted, and this counts as a change even if the flag comparison
            // above already matched.
            Credential credential = credentialService.getSshCredential(targetViewId);
            credentialService.deleteCredential(credential);
            sshChanged = true;
        }
        // update the existing ssh key
        else if (!StringUtils.equals(sshCredential.getAccessKey(), sshSettings.getSshUser())
                || !StringUtils.equals(sshCredential.getSecretKey(), sshSettings.getSshKey()))
        {
            // A differing user or key re-saves under the same view id; StringUtils.equals treats
            // two nulls as equal, so null against null is no change.
            sshChanged = true;
            credentialService.saveSshCredential(targetViewId,
                    sshSettings.getSshUser(),
                    sshSettings.getSshKey());
        }
        return sshChanged;
    }

    /**
     * The view id is exactly TargetPK.toString(), so any change to that format stops existing view
     * ids and credentials from matching newly built ones.
     */
    private String createViewId(TargetCluster targetCluster) {
        TargetPK targetId = TargetPK.builder().targetServerId(targetCluster.getTargetServerId())
        .targetClusterId(targetCluster.getClusterId()).build();
        return targetId.toString();
    }

    @Transactional
    public Target createTarget(CreateTarget createTarget) {

        Optional<Target> existingTarget = targetRepository.findById(TargetPK.builder()
                .targetServerId(createTarget.getTargetServerId())
                .targetClusterId(createTarget.getTargetClusterId())
                .build());

        if (existingTarget.isPresent()) {
            // Message example: server 7 and cluster c1 give "Target (serverId: 7, clusterId: c1)
            // already exist!".
            throw new ValidationException(
                    String.format(
                            "Target (serverId: %d, clusterId: %s) already exist!",
                            createTarget.getTargetServerId(),
                            createTarget.getTargetClusterId()
                    )
            );
        }

        // The type is resolved and written to the context before the server and cluster are
        // checked, so the context already holds this type even if a later step throws; the context
        // is not part of the database transaction.
        TargetType targetType = targetTypeService.getTargetType(createTarget.getTargetTypeId());
        TargetTypeId targetTypeId = targetType.getType();
        updateTargetContext(targetTypeId);

        // A null result from either lookup stops registration with ApiException before anything is
        // saved.
        TargetServer targetServer = targetServerService.getTargetServer(createTarget.getTargetServerId());
        if (targetServer == null) {
            throw new ApiException("Destination registration failed: could not find target server");
        }
        TargetCluster targetCluster = targetClusterService.getTargetCluster(targetServer.getId(), createTarget.getTargetClusterId());
        if (targetCluster == null) {
            throw new ApiException("Destination registration failed: could not find target cluster");
        }

        // The same view id is stored on the target and used to key its SSH credential.
        String viewId = createViewId(targetCluster);
        SshSettings targetConfig = createTarget.getSshSettings();

        // The saved entity is the one changed below, so its credentials and user settings are set
        // on the instance this transaction already holds.
        Target target = targetRepository.save(Target.builder()
                .targetTypeId(targetTypeId)
                .targetServerId(createTarget.getTargetServerId())
                .targetClusterId(createTarget.getTargetClusterId())
                .name(targetCluster.getDisplayName())
                .viewId(viewId)
                .targetServer(targetServer)
                .targetCluster(targetCluster)
                .targetType(targetType)
                .autoConfigureSsh(targetConfig.isAutoConfigureSsh())
                .sshSettingType(targetConfig.getType())
                .sshPort(targetConfig.getSshPort())
                .build());

        // The SSH key is checked only after the save, so a blank key throws inside the transaction
        // and the save does not commit.
        if (targetConfig.isAutoConfigureSsh()) {
            if (StringUtils.isBlank(targetConfig.getSshKey())) {
                throw new ValidationException("Missing SSH key!");
            }
            Credential sshCredential = credentialService.saveSshCredential(viewId, targetConfig.getSshUser(), targetConfig.getSshKey());
            // Replaces the credential collection with a set holding just this one credential.
            target.setCredentials(Collections.singleton(sshCredential));
        }

        // User settings are optional; null skips them, while an empty collection is still passed
        // on.
        if (createTarget.getTargetUserSettings() != null) {
            target.setTargetUserSettings(
                    targetUserSettingService.createTargetUserSettings(target, createTarget.getTargetUserSettings())
            );
        }

        // Runs last, once the target and its key exist, so the scan receives the composite id and
        // the resolved type.
        targetClusterService.scanComponentVersion(target.getTargetId(), targetTypeId);

        return target;
    }

    @Override
    public void clear() {
        // Delegates to the clear(Context) overload from TargetContextManager with this service's
        // shared context.
        clear(context);
    }

    @Override
    public void updateTargetContext(TargetTypeId targetTypeId) {
        // Sets only the type, leaving any previously set target in the context unchanged.
        context.getTargetContext().setTargetTypeId(targetTypeId);
    }

    @Override
    @Transactional
    public void updateTargetContext(TargetPK targetId) {
        Target target = getTarget(targetId);
        updateTargetContext(target);
    }

    @Override
    public void updateTargetContext(Target target) {
        // Sets the target first and then its type, so both context fields describe the same
        // target.
        context.getTargetContext().setTarget(target);
        updateTargetContext(target.getTargetTypeId());
    }

    @Override
    @EventListener
    public void updateTargetContext(SetTargetTypeIdContextEvent event) {
        updateTargetContext(event.getTargetTypeId());
    }

    /**
     * Retrieves all targets associated with the given targetTypeId
     *
     * @param targetTypeId targetTypeId the target type id.
     * @return the list of targets.
     */
    @Transactional(readOnly = true)
    public List<Target> getTargets(TargetTypeId targetTypeId) {
        // Returns an empty list when no target has this type.
        return targetRepository.findAllByTargetTypeId(targetTypeId);
    }

    @Transactional
    public void deleteTarget(Long targetServerId, String targetClusterId) {
        Target target = getTarget(targetServerId, targetClusterId);
        // Deletion is refused while any transition refers to the target; the message lists their
        // ids, e.g. "[3, 8]".
        if (CollectionUtils.isNotEmpty(target.getTransitions())) {
            throw new ValidationException("The target cannot be deleted until all associated migrations have been deleted! Existing migrations: %s "
                                          .formatted(target.getTransitions().stream().map(Transition::getId).collect(Collectors.toList())));
        }
        // The cluster still holds the user settings removed with the target; it must not refer to them when flushed.
        target.getTargetCluster().getUserSettings().clear();
        // Deletes by the key parts through a repository query, after the cluster's user setting
        // collection has been emptied.
        targetRepository.deleteByTargetServerIdAndTargetClusterId(targetServerId, targetClusterId);
        // Credentials are keyed by the target's view id, so they are removed with it (after the
        // row, which would otherwise still refer to them when flushed).
        credentialService.deleteCredentials(target.getViewId());

        // remove target server and clusters if no other targets are associated with the server
        if (CollectionUtils.isEmpty(targetRepository.findAllByTargetServerId(targetServerId))) {
            // No other target uses this server, so all its clusters go first and then the server.
            targetClusterService.deleteTargetClusters(targetServerId);
            targetServerService.deleteTargetServer(targetServerId);
        }
        // otherwise remove only this cluster, and the server once it has no clusters left
        else {
            // Other targets still use the server, so only this cluster is removed, and the server
            // as well if that leaves it with no clusters.
            targetClusterService.deleteTargetCluster(targetServerId, targetClusterId);
            if (CollectionUtils.isEmpty(targetClusterService.getTargetClusters(targetServerId))) {
                targetServerService.deleteTargetServer(targetServerId);
            }
        }
    }

    /**
     * Finds a target with a name which matches with a given keyword
     *
     * @param keyword the keyword to search in name
     * @return the list of the targets
     */
    @Transactional(readOnly = true)
    public List<Target> findByKeyword(String keyword) {
        // A null keyword matches every target; otherwise it is a case-insensitive substring match
        // on the name, e.g. "prod" matches "Prod-East", and % or _ inside the keyword act as LIKE
        // wildcards.
        return targetRepository.findByKeyword(keyword);
    }

    private void propagateChangesToExistingTransitions(Target target) {
        // Sets the target context once; each transition then overwrites the transition and source
        // context before its Ansible data is rewritten.
        updateTargetContext(target);
        for (Transition transition : target.getTransitions()) {
            // transition is not completed
            if (transition.getPercent() != 100) {
                updateContext(transition);
                // The transition definition is chosen from the source cluster's current version,
                // its source version and the transition type, and supplies the vars and inventory
                // paths below.
                TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
                        transition.getSource().getSourceCluster().getCurrentVersion(),
                        transition.getSource().getSourceCluster().getSourceVersion(),
                        transition.getTransitionType()
                );
                TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();

                // sshChanged is always true here, since this method runs only after
                // updateTargetSshSettings reported a change; the path substitutor combines the
                // root directory, transition id and the plugin's data and script directories.
                ansibleSandboxService.updateAnsibleDataAfterConfigChange(
                        UpdateAnsibleDataQuery.builder()
                                .sourceServer(transition.getSourceServer())
                                .sourceClusterId(transition.getSourceClusterId())
                                .source(transition.getSource())
                                .targetServer(transition.getTargetServer())
                                .targetClusterId(transition.getTargetClusterId())
                                .target(transition.getTarget())
                                .transition(transition)
                                .pathVariableSubstitutor(
                                        PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(), transitionPlugin.getDataDir(), transitionPlugin.getScriptDir())
                                )
                                .varsDefinitionPath(transitionDefinition.getVarsDefinitionPath())
                                .inventoryDefinitionPath(transitionDefinition.getInventoryDefinitionPath())
                                .sshChanged(true)
                                .build()
                );
            }
        }
    }

    /**
     * Must run before each Ansible update, because the transition and source context fields are
     * overwritten for every transition in the loop.
     */
    private void updateContext(Transition transition) {
        context.getTransitionContext().setTransition(transition);
        context.getTransitionContext().setTransitionTypeId(transition.getTransitionType().getId());
        context.getTransitionContext().setTransitionAdditionalParam(transition.getAdditionalParam());
        // The transition type's plugin id is wrapped in a new PluginId before it is stored.
        context.getTransitionContext().setPluginId(new PluginId(transition.getTransitionType().getTransitionPluginId()));
        context.getSourceContext().setSource(transition.getSource());
        context.getSourceContext().setSourceTypeId(transition.getSource().getSourceTypeId());
    }

    @Override
    public void updateTargetCommandExecutionId(Long targetCommandExecutionId) {
        // Only stores the id in the target context; nothing else in this class reads it.
        context.getTargetContext().setTargetCommandExecutionId(targetCommandExecutionId);
    }
}
