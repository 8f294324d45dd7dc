/*
 * Builds, regenerates, clones, renames and deletes migration transitions, and keeps the shared
 * transition context in step with whichever transition, type or plugin is being worked on.
 * Creation loads or creates the source, creates a target, saves the mapped transition, then adds
 * user settings, plugin data, sections, steps and vars, runs the initial state actions, generates
 * the Ansible inventory and extra-vars files, and rewrites every step command with those file
 * paths. Cloning follows the same path but copies settings, sections, steps, vars and Ansible
 * files from an existing transition. Both publish paired IN_PROGRESS and COMPLETED progress events
 * per stage, and a final ERROR or COMPLETED event from a finally block. The
 * updateTransitionContext overloads form a chain (transition to type to plugin) that writes into
 * the injected Context, and the work here sets that context before any plugin-dependent step runs.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.SetTransitionAdditionalParamContextEvent;
import com.wellerix.migration.cma.commons.context.SetTransitionTypeIdContextEvent;
import com.wellerix.migration.cma.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.AnsibleModel;
import com.wellerix.migration.cma.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.core.ansible.CloneAnsibleDataQuery;
import com.wellerix.migration.cma.core.ansible.GenerateAnsibleDataQuery;
import com.wellerix.migration.cma.core.ansible.GenerateAnsibleDataResult;
import com.wellerix.migration.cma.core.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.cma.core.ansible.UpdateAnsibleDataResult;
import com.wellerix.migration.cma.core.plugins.TransitionPluginNotFoundException;
import com.wellerix.migration.cma.core.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.cma.core.sources.SourceNotFoundException;
import com.wellerix.migration.cma.core.sources.SourceService;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.targets.TargetService;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;
import com.wellerix.migration.cma.core.targets.servers.TargetServerService;
import com.wellerix.migration.cma.core.transitions.actions.TransitionActionService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.core.transitions.event_logs.TransitionCreationEventService;
import com.wellerix.migration.cma.core.transitions.sections.TransitionSectionService;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingService;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingView;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeNotFoundException;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeService;
import com.wellerix.migration.cma.core.transitions.vars.TransitionVarService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Primary;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Primary
@Service
public class TransitionService implements TransitionProvider, TransitionContextManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(TransitionService.class);
    /**
     * Shared context holder: every updateTransitionContext overload writes into its transition
     * context, and getPluginId reads from it.
     */
    private final Context context;
    private final TransitionRepository transitionRepository;
    private final TransitionDefinitionService transitionDefinitionService;
    private final TransitionSectionService transitionSectionService;
    private final TransitionStepService transitionStepService;
    private final SourceClusterService sourceClusterService;
    private final TransitionActionService transitionActionService;
    private final AnsibleSandboxService ansibleSandboxService;
    private final TransitionExtensionService transitionExtensionService;
    private final TransitionUserSettingService transitionUserSettingService;
    /**
     * Only the transition section of the application properties is kept; createTransition takes
     * the client cache path template from it.
     */
    private final ApplicationProperties.TransitionProperties transitionProperties;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final TransitionVarService transitionVarService;
    private final TransitionTypeService transitionTypeService;
    private final TransitionAdditionalParamService transitionAdditionalParamService;
    private final TransitionPluginSourceClusterService transitionPluginSourceClusterService;
    /**
     * Publishes the progress rows for creation and cloning, keyed by transition id, source server
     * id and source cluster id.
     */
    private final TransitionCreationEventService transitionCreationEventService;
    /**
     * Filled by Spring field injection from the AM2CM_ROOT property after the constructor runs, so
     * it is not yet set inside the constructor; every path variable substitutor built here gets it
     * as its root argument.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final TargetServerService targetServerService;
    private final TargetClusterService targetClusterService;
    private final SourceService sourceService;
    private final TargetService targetService;

    /**
     * All collaborators come in through the constructor; only the root directory is
     * field-injected.
     */
    public TransitionService(final Context context,
                             final TransitionRepository transitionRepository,
                             final TransitionDefinitionService transitionDefinitionService,
                             final TransitionSectionService transitionSectionService,
                             final TransitionStepService transitionStepService,
                             final SourceClusterService sourceClusterService,
                             final TransitionActionService transitionActionService,
                             final ApplicationEventPublisher applicationEventPublisher,
                             final AnsibleSandboxService ansibleSandboxService,
                             final TransitionExtensionService transitionExtensionService,
                             final TransitionUserSettingService transitionUserSettingService,
                             final ApplicationProperties applicationProperties,
                             final TransitionVarService transitionVarService,
                             final TransitionTypeService transitionTypeService,
                             final TransitionAdditionalParamService transitionAdditionalParamService,
                             final TransitionPluginSourceClusterService transitionPluginSourceClusterService,
                             final TransitionCreationEventService transitionCreationEventService,
                             final TargetServerService targetServerService,
                             final TargetClusterService targetClusterService,
                             final SourceService sourceService,
                             final TargetService targetService) {
        this.context = context;
        this.transitionRepository = transitionRepository;
        this.transitionDefinitionService = transitionDefinitionService;
        this.transitionSectionService = transitionSectionService;
        this.transitionStepService = transitionStepService;
        this.sourceClusterService = sourceClusterService;
        this.transitionAdditionalParamService = transitionAdditionalParamService;
        this.transitionPluginSourceClusterService = transitionPluginSourceClusterService;
        this.transitionActionService = transitionActionService;
        this.ansibleSandboxService = ansibleSandboxService;
        this.transitionExtensionService = transitionExtensionService;
        this.transitionUserSettingService = transitionUserSettingService;
        // Unwraps the transition-specific properties once, so the rest of the class never holds
        // the full ApplicationProperties.
        this.transitionProperties = applicationProperties.getTransition();
        this.transitionVarService = transitionVarService;
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionTypeService = transitionTypeService;
        this.transitionCreationEventService = transitionCreationEventService;
        this.targetServerService = targetServerService;
        this.targetClusterService = targetClusterService;
        this.sourceService = sourceService;
        this.targetService = targetService;

        // The user-setting service gets its reference to this service here, after construction,
        // rather than through its own constructor; anything it does with that reference depends on
        // this call having run.
        this.transitionUserSettingService.setTransitionService(this);
    }

    /**
     * Builds a new transition from the request in one transaction. Loading the source cluster, the
     * source and the definition happens before the try block, so failures there propagate
     * unwrapped and publish no progress events. Inside the try, any exception, including the
     * ValidationException for an empty selection, is logged and rethrown as an ApiException. The
     * finally block always closes the "Creating transition" event with ERROR or COMPLETED.
     */
    @Transactional
    public Transition createTransition(final CreateTransitionRequest createTransitionRequest) {
        // For creating transition events
        Long sourceServerId = createTransitionRequest.getSourceServerId();
        // Kept in locals because every progress event below carries the source server id and
        // source cluster id.
        String sourceClusterId = createTransitionRequest.getSourceClusterId();
        // Stays null until the transition is saved; if anything fails before then, the closing
        // event in the finally block is published with a null transition id.
        Long transitionId = null;
        // Loading transition, source and target related entities
        SourceCluster sourceCluster = sourceClusterService.getSourceCluster(createTransitionRequest.getSourceServerId(), createTransitionRequest.getSourceClusterId());
        // The source for this server and cluster pair is reused when one exists.
        Source source;
        try {
            source = sourceService.getSource(sourceServerId, sourceClusterId);
        } catch (SourceNotFoundException e) {
            // A source is created from the already loaded cluster only when the lookup throws
            // SourceNotFoundException; any other exception from the lookup propagates.
            source = sourceService.createSource(sourceCluster);
        }

        Long targetServerId = createTransitionRequest.getTargetServerId();
        String targetClusterId = createTransitionRequest.getTargetClusterId();
        // The cluster's current version drives both the runtime version lookup and the choice of
        // transition definition.
        String sourceClusterVersion = sourceCluster.getCurrentVersion();
        String sourceRuntimeVersion = transitionPluginSourceClusterService.getSourceClusterRuntimeVersion(sourceClusterVersion);

        // The definition is chosen by current version, source version and requested type; its
        // section definitions, vars definition path and inventory definition path are used by
        // every later stage.
        TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(sourceClusterVersion,
                sourceCluster.getSourceVersion(), createTransitionRequest.getTransitionTypeId());

        // Read by the outer finally block to choose ERROR over COMPLETED for the closing event.
        boolean transitionCreationException = false;
        // From here on, every exception is caught, flagged and wrapped, so all failures below
        // surface as ApiException.
        try {
            // Checking transitionType requested is allowed on the selected cluster
            transitionTypeService.checkTransitionTypeAndCurrentVersion(createTransitionRequest.getTransitionTypeId(), sourceCluster.getCurrentVersion());

            // Unlike the source, a new target is created through the target service on every call,
            // from the looked-up target cluster.
            TargetCluster targetCluster = targetClusterService.getTargetCluster(targetServerId, targetClusterId);
            Target target = targetService.createTarget(targetCluster);

            // Getting target cluster version from User Settings, falling back to the target cluster runtime version
            String targetClusterVersion = createTransitionRequest.getTransitionUserSettings().stream()
                .filter(us -> Objects.equals(us.getKey(), UserSettingKey.CLUSTER_VERSION.value))
                .map(TransitionUserSettingView::getValue)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(target.getTargetCluster().getClouderaRuntimeVersion());

            // Builds the unsaved entity from the definition, source, target, the chosen target
            // cluster version and the source runtime version. That version is the first
            // CLUSTER_VERSION user setting with a non-null value, so a null-valued entry is
            // skipped in favour of a later one; with none, the target cluster's runtime version is
            // used.
            Transition transition = TransitionMapper.toTransition(transitionDefinition, source, target, targetClusterVersion, sourceRuntimeVersion);
            // save and flush the transition
            transition = transitionRepository.saveAndFlush(transition);
            // need to refresh the transiton object
            transitionRepository.refresh(transition);
            // The context must point at this transition before the plugin-dependent services below
            // run; this throws TransitionTypeNotFoundException if the mapped transition has no
            // type.
            updateTransitionContext(transition);
            // The id exists only after the save, so every event from here on carries it.
            transitionId = transition.getId();
            // This IN_PROGRESS event has no matching COMPLETED in the try block; the finally block
            // closes it with the same message.
            String msg = "Creating transition";
            // start of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transitionId, sourceServerId, sourceClusterId,
                    msg, State.IN_PROGRESS
            );
            // The compatibility check already ran before the save, so this stage is reported only
            // as COMPLETED.
            msg = "Check the transition type and the current version compatibility";
            // completed compatibility check
            transitionCreationEventService.publishTransitionCreationEvent(
                    transitionId, sourceServerId, sourceClusterId,
                    msg, State.COMPLETED
            );
            // Setting transition additional parameter and then validating
            transition.setAdditionalParam(transitionAdditionalParamService
                    .create(source, target, createTransitionRequest.getAdditionalRequestProperties()));
            // A null additional parameter skips this check. A non-null one with nothing to migrate
            // rejects the request, and the catch below wraps the rejection.
            if (transition.getAdditionalParam() != null && !transition.getAdditionalParam().hasAnyItemToMigrate()) {
                throw new ValidationException("The selected collections either have no data or workloads to migrate or have already been migrated to the selected destination");
            }

            // Creating user settings from request
            List<TransitionUserSetting> userSettings =
                    transitionUserSettingService.createTransitionUserSettings(transition, createTransitionRequest.getTransitionUserSettings());
            transition.setTransitionUserSettings(userSettings);


            // Setting up the directory for ambari client cache
            TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
            // SOURCE_ID is the one path variable added on top of the standard ones the substitutor
            // builds from id and plugin directories.
            Map<String, String> additionalVariables = Map.of(
                    PathUtils.PathVariables.SOURCE_ID.name,
                    source.getSourceId().toString()
            );
            // Resolves path templates for this transition's id and the plugin's data and script
            // directories; the same instance is passed to Ansible generation below, so cache and
            // generated files share one set of variables.
            StringSubstitutor stringSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(), transitionPlugin.getDataDir(), transitionPlugin.getScriptDir(), additionalVariables);
            // The cache directory is the resolved template with the source server id appended as a
            // last segment; for example, a template resolving to "/root/cache" with server 5 gives
            // "/root/cache/5".
            Path stateDirPath = Path.of(stringSubstitutor.replace(transitionProperties.getAmbariClientCache().getPath()), String.valueOf(sourceServerId));

            // The inner finally removes the cache directory whether the remaining stages succeed
            // or throw.
            try {
                // Creates any missing parent directories and does nothing when the directory
                // already exists.
                Files.createDirectories(stateDirPath);

                // Do additional handling if any from the plugin
                msg = "Generating data for plugin";
                // start of transition creation event
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.IN_PROGRESS
                );
                // The plugin gets the raw additional request properties, the same map used above
                // to build the additional parameter.
                transitionExtensionService.generateAdditionalData(transition, createTransitionRequest.getAdditionalRequestProperties());
                // completed generating data for plugin
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.COMPLETED
                );

                // Runs straight after generation and publishes no events of its own.
                transitionExtensionService.processAdditionalData(transition);

                // Creating steps and sections
                msg = "Creating transition steps";
                // start of transition creation event
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.IN_PROGRESS
                );
                // Computed from the source cluster before sections are built, and handed to var
                // creation so the vars see which service types the cluster has.
                Set<String> clusterServices = SourceServiceUtils.getClusterServiceTypes(sourceCluster);
                // Creates this transition's sections from the definition's section definitions.
                transitionSectionService.createTransitionSections(transitionDefinition.getSectionDefinitions(), transition);
                // completed creating transition steps
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.COMPLETED
                );

                // Creating vars
                msg = "Creating transition vars";
                // start of transition creation event
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.IN_PROGRESS
                );
                // Vars are built from the definition's vars definition path, the transition and
                // the cluster's service types.
                transitionVarService.createTransitionVars(transitionDefinition.getVarsDefinitionPath(), transition, clusterServices);
                // completed creating transition vars
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.COMPLETED
                );
                // Reloads the entity from the database after the section and var services have
                // written their rows, so the steps and commands read later by
                // updateTransitionCommands come from stored state.
                transitionRepository.refresh(transition);

                // Perform the initial state actions
                transitionActionService.performInitialState(transition.getId());

                // Generating Ansible
                GenerateAnsibleDataResult generateAnsibleDataResult = generateAnsibleData(
                        transitionDefinition.getVarsDefinitionPath(),
                        transitionDefinition.getInventoryDefinitionPath(),
                        stringSubstitutor,
                        transition
                );
                // Ansible generation has already run when this IN_PROGRESS event is published; the
                // stage's two events only bracket recording the file paths.
                msg = "Generating Ansible data";
                // start of transition creation event
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.IN_PROGRESS
                );
                // The generated inventory and extra-vars paths are stored on the entity;
                // cloneTransition later reads them from the existing transition.
                transition.setInventoryFilePath(generateAnsibleDataResult.getInventoryFile());
                transition.setExtraVarsFilePath(generateAnsibleDataResult.getExtraVarsFile());
                // completed generating Ansible data
                transitionCreationEventService.publishTransitionCreationEvent(
                        transitionId, sourceServerId, sourceClusterId,
                        msg, State.COMPLETED
                );

                // Stored var values are overwritten from the generated extra-vars content, so the
                // vars match the file that was written.
                transitionVarService.updateTransitionVarValues(transition, generateAnsibleDataResult.getExtraVarsGeneratorResult().getExtraVarsContent());
                // Rewrites every step command with the generated inventory, Ansible and extra-vars
                // paths.
                updateTransitionCommands(transition, generateAnsibleDataResult);
            } finally {
                // deleteQuietly swallows any failure and a missing directory, so cleanup never
                // replaces the original exception.
                FileUtils.deleteQuietly(stateDirPath.toFile());
            }
            // Returning here still runs the outer finally, which publishes the closing "Creating
            // transition" event as COMPLETED.
            return transition;
        } catch (Exception e) {
            // Only the exception's string form is logged, with no stack trace; the full cause
            // stays inside the ApiException.
            LOGGER.error("Error occurred while creating the transition: " + e);
            transitionCreationException = true;
            // Every exception from the try block, checked or not, leaves as an ApiException
            // wrapping the original.
            throw new ApiException(e);
        } finally {
            // Runs on both success and failure, closing the "Creating transition" event that was
            // opened after the save.
            String msg = "Creating transition";
            // end of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transitionId, sourceServerId, sourceClusterId,
                    msg, transitionCreationException ? State.ERROR : State.COMPLETED
            );
        }
    }

    /**
     * Updates transition sections, vars and Ansible data.
     */
    @Transactional
    public Collection<TransitionStep> regenerateTransition(Long transitionId) {
        // Throws TransitionNotFoundException for an unknown id; the context is then set before any
        // plugin-dependent work.
        Transition transition = getTransition(transitionId);
        updateTransitionContext(transition);
        SourceCluster sourceCluster = sourceClusterService.getSourceCluster(transition.getSourceServerId(), transition.getSourceClusterId());
        // The definition comes from the source cluster's versions as they are now, so a cluster
        // whose version changed since creation yields the definition for its new version.
        TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
                sourceCluster.getCurrentVersion(),
                sourceCluster.getSourceVersion(),
                transition.getTransitionType().getId());
        // Existing sections are updated from the definition rather than created afresh.
        transitionSectionService.updateTransitionSections(transitionDefinition.getSectionDefinitions(), transition);
        // Building the path variables for Ansible
        TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        // The same SOURCE_ID variable as in createTransition, so paths resolve as they did at
        // creation.
        Map<String, String> additionalVariables = Map.of(
                PathUtils.PathVariables.SOURCE_ID.name,
                transition.getSource().getSourceId().toString()
        );
        StringSubstitutor stringSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(), transitionPlugin.getDataDir(), transitionPlugin.getScriptDir(), additionalVariables);
        // Goes through the update path, which is told that no built-in vars and no SSH settings
        // changed.
        UpdateAnsibleDataResult result = updateAnsibleData(
                transitionDefinition.getVarsDefinitionPath(),
                transitionDefinition.getInventoryDefinitionPath(),
                stringSubstitutor,
                transition
        );
        // When the update returns no extra-vars result, vars and commands are left as they are;
        // the flag is still cleared and the steps are still returned.
        if (result.getExtraVarsGeneratorResult() != null) {
            transitionVarService.updateTransitionVarValues(transition, result.getExtraVarsGeneratorResult().getExtraVarsContent());
            updateTransitionCommands(transition, result);
        }
        // The regeneration flag is cleared on every successful run, whether or not Ansible data
        // was rewritten.
        setTransitionRegenerationNeeded(transitionId, Boolean.FALSE);
        // Steps are read back through the step service instead of from the entity.
        return transitionStepService.getTransitionSteps(transitionId);
    }

    /**
     * Builds the update query from the transition's own servers, cluster ids, source and target,
     * passing an empty list of changed built-in vars and sshChanged false.
     */
    private UpdateAnsibleDataResult updateAnsibleData(String varsDefinitionPath, String inventoryDefinitionPath, StringSubstitutor stringSubstitutor, Transition transition) {
        return ansibleSandboxService.updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery.builder()
                .sourceServer(transition.getSourceServer()).sourceClusterId(transition.getSourceClusterId())
                .source(transition.getSource())
                .targetServer(transition.getTargetServer()).targetClusterId(transition.getTargetClusterId())
                .target(transition.getTarget())
                .transition(transition)
                .source(transition.getSource())
                .target(transition.getTarget())
                .pathVariableSubstitutor(stringSubstitutor)
                .varsDefinitionPath(varsDefinitionPath)
                .inventoryDefinitionPath(inventoryDefinitionPath)
                .changedBuiltInVars(Collections.emptyList())
                .sshChanged(false)
                .build());
    }

    /**
     * Carries the same transition, source, target and definition paths as the update query but no
     * change flags; createTransition is its only caller.
     */
    private GenerateAnsibleDataResult generateAnsibleData(String varsDefinitionPath, String inventoryDefinitionPath, StringSubstitutor stringSubstitutor, Transition transition) {
        return ansibleSandboxService.generateAnsibleData(GenerateAnsibleDataQuery.builder()
                .sourceServer(transition.getSourceServer()).sourceClusterId(transition.getSourceClusterId())
                .source(transition.getSource())
                .targetServer(transition.getTargetServer()).targetClusterId(transition.getTargetClusterId())
                .target(transition.getTarget())
                .transition(transition)
                .source(transition.getSource())
                .target(transition.getTarget())
                .pathVariableSubstitutor(stringSubstitutor)
                .varsDefinitionPath(varsDefinitionPath)
                .inventoryDefinitionPath(inventoryDefinitionPath)
                .build());
    }

    /**
     * Adds the existing transition's extra-vars and inventory file paths to the usual fields, and
     * hands the query to the same generateAnsibleData entry point used for creation.
     */
    private GenerateAnsibleDataResult cloneAnsibleData(String varsDefinitionPath, String inventoryDefinitionPath,
            String extraVarsFilePath, String inventoryFilePath, StringSubstitutor stringSubstitutor, Transition transition) {
        CloneAnsibleDataQuery query = CloneAnsibleDataQuery.builder()
                .sourceServer(transition.getSourceServer()).sourceClusterId(transition.getSourceClusterId())
                .targetServer(transition.getTargetServer()).targetClusterId(transition.getTargetClusterId())
                .transition(transition)
                .source(transition.getSource())
                .target(transition.getTarget())
                .pathVariableSubstitutor(stringSubstitutor)
                .varsDefinitionPath(varsDefinitionPath)
                .inventoryDefinitionPath(inventoryDefinitionPath)
                .extraVarsFilePath(extraVarsFilePath)
                .inventoryFilePath(inventoryFilePath)
                .build();
        return ansibleSandboxService.generateAnsibleData(query);
    }

    /**
     * Variant that builds the substitutor from the transition alone, with no explicit plugin
     * directories or extra variables.
     */
    private StringSubstitutor getPathVariableSubstitutor(Transition transition) {
        return PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition);
    }

    /**
     * For every command of every step, replaces the inventory, Ansible and extra-vars path
     * placeholders plus ansibleTags with the step's default tags, then applies the step's fork
     * count when one is set. setCommand changes the command entities in place; nothing is saved
     * explicitly here.
     */
    private void updateTransitionCommands(Transition transition, AnsibleModel ansibleModel) {
        // The three path values are the same for every command, so they are built once per call.
        Map<String, String> commonValues = new HashMap<>();
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_INVENTORY_INI.name, ansibleModel.getInventoryFile());
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_ANSIBLE.name, ansibleModel.getAm2cmAnsiblePath());
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_EXTRA_VARS_JSON.name, ansibleModel.getExtraVarsFile());
        // A step whose commands set is null is treated as having no commands.
        transition.getSteps().forEach(transitionStep ->
                Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet()).forEach((TransitionCommand transitionCommand) -> {
                    // A fresh copy per command keeps one step's ansibleTags value from leaking
                    // into another step's commands.
                    Map<String, String> values = new HashMap<>(commonValues);
                    values.put("ansibleTags", transitionStep.getDefaultAnsibleTags());
                    StringSubstitutor stringSubstitutor = new StringSubstitutor(values);
                    // Uses StringSubstitutor's default ${name} syntax; unknown names stay in the
                    // text unchanged. For example, "--tags ${ansibleTags}" with default tags
                    // "install" becomes "--tags install".
                    String command = stringSubstitutor.replace(transitionCommand.getCommand());
                    // A null fork count is read as 0, and only a positive count rewrites the
                    // command; with 10, for instance, the substituted command goes through
                    // updateAnsibleForkNum with 10.
                    if (Optional.ofNullable(transitionStep.getAnsibleForkNum()).orElse(0) > 0) {
                        command = TransitionStepService.updateAnsibleForkNum(command,
                                transitionStep.getAnsibleForkNum());
                    }
                    transitionCommand.setCommand(command);
                }));
    }

    /**
     * Returns every transition in ascending id order.
     */
    public List<Transition> getTransitions() {
        return transitionRepository.findAll(Sort.by("id"));
    }

    @Override
    @Transactional
    public Transition getTransition(final Long id) {
        // The lookup that most methods here go through; an unknown id throws
        // TransitionNotFoundException instead of returning null.
        return transitionRepository.findById(id).orElseThrow(() -> new TransitionNotFoundException(id));
    }

    @Transactional
    public void deleteTransition(final Long id) {
        // The plugin's additional data is removed before the row, keyed only by id.
        transitionExtensionService.deleteAdditionalData(id);
        transitionRepository.deleteById(id);
    }

    /**
     * To update Transition Percent field.
     */
    @Transactional
    public void updatePercent(final Long transitionId) {
        // Recomputes the percent from all of the transition's steps.
        Transition transition = getTransition(transitionId);
        List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);
        // The transition is a managed entity within this transaction, so the new percent is
        // written on commit without an explicit save.
        transition.setPercent(TransitionUtils.calcPercent(transitionSteps));
    }

    @Transactional
    public Transition updateTransitionName(Long transitionId, String transitionName) {
        Transition transition = getTransition(transitionId);
        // A null or empty name leaves the transition unchanged and publishes no event; a name of
        // only spaces is not empty and is accepted.
        if (transition != null && transitionName != null && !transitionName.isEmpty()) {
            transition.setName(transitionName);
            // Saved and flushed before publishing, so the event's view is built from the stored
            // name.
            transition = transitionRepository.saveAndFlush(transition);

            // Published as a server-sent event of type TRANSITION_NAME_CHANGED_EVENT, with the
            // transition's view as payload.
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.TRANSITION_NAME_CHANGED_EVENT)
                    .payload(TransitionMapper.toTransitionView(transition))
                    .build());
        }
        // Returned whether or not it was renamed.
        return transition;
    }

    /**
     * Loads by id, throwing for an unknown id, then delegates to the entity overload.
     */
    @Override
    @Transactional
    public void updateTransitionContext(final Long transitionId) {
        Transition transition = getTransition(transitionId);
        updateTransitionContext(transition);
    }

    /**
     * Writes the type id and plugin id through the type overload first, then the transition
     * itself, then replaces the source and target contexts with this transition's.
     */
    @Override
    @Transactional
    public void updateTransitionContext(final Transition transition) {
        TransitionType transitionType = transition.getTransitionType();
        // A transition with no type is rejected with its own id before anything in the context
        // changes.
        if (transitionType == null) {
            throw new TransitionTypeNotFoundException(transition.getId());
        }

        updateTransitionContext(transitionType);

        // Set the current transition in the context
        context.getTransitionContext().setTransition(transition);

        // override existing source and target clusters with the ones in current transition
        sourceService.updateSourceContext(transition.getSource());
        // Source and target contexts are updated through their own services, so all four parts of
        // the context now match this transition.
        targetService.updateTargetContext(transition.getTarget());
    }

    @Override
    @Transactional
    public void updateTransitionContext(final TransitionType transitionType) {
        // Rejects null with IllegalArgumentException rather than failing later on a null
        // dereference.
        if (transitionType == null) {
            throw new IllegalArgumentException("transitionType must be specified!");
        }

        // The type id is written before the plugin check, so a type without a plugin still leaves
        // its id in the context when the exception is thrown.
        context.getTransitionContext().setTransitionTypeId(transitionType.getId());

        TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();

        if (transitionPlugin == null) {
            throw new TransitionPluginNotFoundException(transitionType.getId());
        }

        // Ends the chain in the plugin overload, which records the plugin id.
        updateTransitionContext(transitionPlugin);
    }

    @Override
    @Transactional
    public void updateTransitionContext(final TransitionTypes transitionTypeId) {
        // Null is rejected before any lookup.
        if (transitionTypeId == null) {
            throw new IllegalArgumentException("transitionTypeId must be specified!");
        }

        // Resolves the type through the type service and continues with the entity overload.
        TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);
        updateTransitionContext(transitionType);
    }

    @Override
    @Transactional
    public void updateTransitionContext(final TransitionPlugin transitionPlugin) {
        // Null is rejected with IllegalArgumentException.
        if (transitionPlugin == null) {
            throw new IllegalArgumentException("transitionPlugin must be specified!");
        }

        // Only the plugin's id is kept, wrapped in a PluginId.
        context.getTransitionContext().setPluginId(new PluginId(transitionPlugin.getId()));
    }

    @Override
    @Transactional
    public void updateTransitionContext(final String transitionPluginId) {
        // Blank includes whitespace only, so "  " is rejected just like null or "".
        if (StringUtils.isBlank(transitionPluginId)) {
            throw new IllegalArgumentException("transitionPlugin must be specified!");
        }

        context.getTransitionContext().setPluginId(new PluginId(transitionPluginId));
    }

    /**
     * Sets the context from the transition type stored on a target server.
     */
    @Override
    @Transactional
    public void updateTransitionContextByTargetServerId(Long targetServerId) {
        if (targetServerId == null) {
            throw new IllegalArgumentException("targetServerId must be specified!");
        }
        // Loaded through the target server service after the null check on the id.
        TargetServer targetServer = targetServerService.getTargetServer(targetServerId);
        // A server with no type only logs a warning and leaves the context unchanged, so callers
        // cannot tell from the return whether the context moved.
        if (targetServer.getTransitionType() == null) {
            LOGGER.warn("The transitionType in the Target Server is NULL!!!");
        } else {
            updateTransitionContext(targetServer.getTransitionType());
        }
    }

    @Override
    @Transactional
    public PluginId getPluginId() {
        // Returns whatever plugin id the last context update wrote, which may come from any of the
        // overloads above.
        return context.getTransitionContext().getPluginId();
    }

    /**
     * Spring calls this for every SetTransitionTypeIdContextEvent published in the application
     * context, by default in the publisher's thread, and it takes the same path as a direct call
     * with the type id.
     */
    @EventListener
    @Transactional
    @Override
    public void updateTransitionContext(SetTransitionTypeIdContextEvent event) {
        updateTransitionContext(event.getTransitionTypeId());
    }

    /**
     * The additional parameter is stored as given, with no null check or lookup.
     */
    @EventListener
    @Transactional
    @Override
    public void updateTransitionContext(SetTransitionAdditionalParamContextEvent event) {
        // Update context with the provided transitionAdditionalParam
        context.getTransitionContext().setTransitionAdditionalParam(event.getTransitionAdditionalParam());
    }

    @Override
    public void clear() {
        // Delegates to the clear overload that takes a context, passing the shared one.
        clear(context);
    }

    /**
     * Copies an existing transition into a new one: a new row first, then user settings, sections,
     * steps and vars copied from the old id to the new id, initial state actions, fresh plugin
     * data, cloned Ansible files, and updated vars and commands. Progress events follow the
     * createTransition pattern, and the finally block closes with "Cloning transition".
     */
    @Transactional
    public Transition cloneTransition(final Long transitionId) {
        // Loaded before the try block, so an unknown id throws TransitionNotFoundException
        // unwrapped and publishes no events.
        Transition existingTransition = getTransition(transitionId);

        // The new transition's id; it stays null until the save, so an early failure closes the
        // event with a null id.
        Long transtionId = null;
        // For creating transition events
        Long sourceServerId = existingTransition.getSourceServerId();
        // Server and cluster ids are taken from the existing transition, so the clone points at
        // the same source and target clusters.
        String sourceClusterId = existingTransition.getSourceClusterId();
        Long targetServerId = existingTransition.getTargetServerId();
        String targetClusterId = existingTransition.getTargetClusterId();

        // Read by the finally block to choose ERROR over COMPLETED.
        boolean transitionCloningException = false;
        try {
            // The builder sets ids, type, name, versions and the additional parameter; the refresh
            // after the save reloads the entity from the database.
            Transition transition = Transition.builder()
                    .sourceServerId(sourceServerId).sourceClusterId(sourceClusterId)
                    .targetServerId(targetServerId).targetClusterId(targetClusterId)
                    .type(existingTransition.getType()).name(existingTransition.getName())
                    .version(existingTransition.getVersion())
                    .sourceVersion(existingTransition.getSourceVersion())
                    .sourceRuntimeVersion(existingTransition.getSourceRuntimeVersion())
                    .targetVersion(existingTransition.getTargetVersion())
                    .targetTypeId(existingTransition.getTargetTypeId())
                    .additionalParam(existingTransition.getAdditionalParam())
                    .build();

            // save and flush the transition
            transition = transitionRepository.saveAndFlush(transition);
            // need to refresh the transiton object
            transitionRepository.refresh(transition);
            // Every event from here carries the new id, while the copy calls below pass both old
            // and new ids.
            transtionId = transition.getId();
            // This IN_PROGRESS event is closed by the explicit COMPLETED publish just before the
            // return, not by the finally block, which uses a different message.
            String msg = "Cloning transition item";
            // start of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.IN_PROGRESS
            );

            // copy user settings
            transitionUserSettingService.cloneTargetUserSettings(transitionId, transtionId);

            // copy steps and sections
            msg = "Cloning transition sections and steps";
            // start of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.IN_PROGRESS
            );
            // Sections are copied before steps.
            transitionSectionService.cloneTransitionSections(transitionId, transtionId);
            // Steps are copied from the old transition id to the new one.
            transitionStepService.cloneTransitionSteps(transitionId, transtionId);
            // completed cloning transition sections and steps
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.COMPLETED
            );

            // copy vars
            msg = "Cloning transition vars";
            // start of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.IN_PROGRESS
            );
            // Vars are copied before the refresh, so the reloaded entity includes them.
            transitionVarService.cloneTransitionVars(transitionId, transtionId);
            // completed cloning transition vars
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.COMPLETED
            );
            // Reloads so the copied steps are read from the database by updateTransitionCommands.
            transitionRepository.refresh(transition);

            // Perform the initial state actions
            transitionActionService.performInitialState(transition.getId());

            // The context must point at the new transition before plugin data and Ansible files
            // are produced.
            updateTransitionContext(transition);
            // The plugin's own data (e.g. the am2cm tool folder), as createTransition makes it.
            transitionExtensionService.generateAdditionalData(transition, Map.of());

            // Plugin directories come from the type of the reloaded clone.
            TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
            // Unlike create and regenerate, no SOURCE_ID variable is passed to this substitutor.
            StringSubstitutor stringSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(), transitionPlugin.getDataDir(), transitionPlugin.getScriptDir());

            // Clone Ansible data
            String ansibleMsg = "Cloning Ansible data";
            // start of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    ansibleMsg, State.IN_PROGRESS
            );

            // The source cluster is looked up fresh, so the definition matches its current
            // versions with the existing transition's type.
            SourceCluster sourceCluster = sourceClusterService.getSourceCluster(sourceServerId, sourceClusterId);
            String sourceVersion = sourceCluster.getCurrentVersion();

            TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
                    sourceVersion,
                    sourceCluster.getSourceVersion(),
                    existingTransition.getType());

            // Passes the existing transition's extra-vars and inventory file paths together with
            // the definition paths; the result names the new transition's files.
            GenerateAnsibleDataResult result = cloneAnsibleData(
                    transitionDefinition.getVarsDefinitionPath(),
                    transitionDefinition.getInventoryDefinitionPath(),
                    existingTransition.getExtraVarsFilePath(),
                    existingTransition.getInventoryFilePath(),
                    stringSubstitutor,
                    transition);

            // The clone stores its own file paths and does not share the original's.
            transition.setInventoryFilePath(result.getInventoryFile());
            transition.setExtraVarsFilePath(result.getExtraVarsFile());
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    ansibleMsg, State.COMPLETED
            );

            msg = "Updating cloned transition vars";
            // start of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.IN_PROGRESS
            );
            // Vars are overwritten from the cloned extra-vars content, as in createTransition.
            transitionVarService.updateTransitionVarValues(transition, result.getExtraVarsGeneratorResult().getExtraVarsContent());
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.COMPLETED
            );

            msg = "Cloning transition commands";
            // start of transition creation event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.IN_PROGRESS
            );
            // Commands copied from the old steps are rewritten with the clone's file paths.
            updateTransitionCommands(transition, result);
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, State.COMPLETED
            );

            // completed cloning transition item
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    "Cloning transition item", State.COMPLETED
            );

            // Returning still runs the finally block, which publishes "Cloning transition" as
            // COMPLETED.
            return transition;

        } catch (Exception e) {
            LOGGER.error("Error occurred while creating the transition: " + e);
            transitionCloningException = true;
            // Every exception from the try block leaves as an ApiException wrapping the original.
            throw new ApiException(e);
        } finally {
            // Runs on success and failure alike; on failure before the save, the event carries a
            // null transition id.
            String msg = "Cloning transition";
            // end of transition cloning event
            transitionCreationEventService.publishTransitionCreationEvent(
                    transtionId, sourceServerId, sourceClusterId,
                    msg, transitionCloningException ? State.ERROR : State.COMPLETED
            );
        }
    }

    /**
     * Sets or clears the flag that regenerateTransition resets to false; the change is written on
     * commit without an explicit save.
     */
    @Transactional
    public void setTransitionRegenerationNeeded(Long transitionId, Boolean regenerationNeeded) {
        Transition transition = getTransition(transitionId);
        // The parameter is a Boolean, so null is passed through to the entity as given.
        transition.setRegenerationNeeded(regenerationNeeded);
    }
}
