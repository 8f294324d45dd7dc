/*
 * Manages the lifecycle of migration transitions and keeps the shared transition context in step
 * with them. Creation loads the plan and validates it, then saves a transition and sets the
 * context. It then builds the transition's additional parameters, user settings, first execution
 * and a plan version, reporting progress through creation events. Regeneration rebuilds a saved
 * transition's sections, Ansible data, variables and step commands, then clears its regeneration
 * flag. The context methods form a chain from transition to type to plugin, each level writing its
 * part into Context before passing on; two of them also run on Spring events that set the type id
 * or additional parameter.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.context.SetTransitionAdditionalParamContextEvent;
import com.wellerix.migration.cma.master.commons.context.SetTransitionTypeIdContextEvent;
import com.wellerix.migration.cma.master.commons.context.TargetContextManager;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.plans.PlanLabelProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginId;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamUtils;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.master.commons.transitions.label_data.TransitionLabelDataProvider;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.ansible.AnsibleModel;
import com.wellerix.migration.cma.master.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.master.core.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.cma.master.core.ansible.UpdateAnsibleDataResult;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.plans.versions.PlanVersionService;
import com.wellerix.migration.cma.master.core.plugins.TransitionPluginNotFoundException;
import com.wellerix.migration.cma.master.core.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.cma.master.core.sources.SourceService;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.master.core.transitions.actions.TransitionActionService;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.master.core.transitions.event_logs.TransitionCreationEventService;
import com.wellerix.migration.cma.master.core.transitions.executions.CreateTransitionExecutionRequest;
import com.wellerix.migration.cma.master.core.transitions.executions.TransitionExecutionService;
import com.wellerix.migration.cma.master.core.transitions.sections.TransitionSectionService;
import com.wellerix.migration.cma.master.core.transitions.settings.TransitionUserSettingService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeNotFoundException;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeService;
import com.wellerix.migration.cma.master.core.transitions.vars.TransitionVarService;
import com.wellerix.migration.cma.master.core.workloads.airflow.PlanAirflowWorkloadService;
import com.wellerix.migration.cma.master.core.workloads.airflow.PlanAirflowWorkloadView;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Service
@Validated
public class TransitionService implements TransitionProvider, TransitionContextManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionService.class);

    /**
     * Shared holder whose transition context receives the plugin id, transition type id,
     * transition and additional parameter written by the context methods below; getPluginId reads
     * back from it.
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

    private final ApplicationEventPublisher applicationEventPublisher;

    private final TransitionVarService transitionVarService;

    private final TransitionTypeService transitionTypeService;

    private final TransitionAdditionalParamService transitionAdditionalParamService;

    private final TransitionPluginSourceClusterService transitionPluginSourceClusterService;

    private final TransitionCreationEventService transitionCreationEventService;

    private final TransitionExecutionService transitionExecutionService;

    /**
     * Base directory from the cma.home property, injected after construction; regenerateTransition
     * passes it to the path-variable substitutor that resolves file paths for the transition.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    private final SourceService sourceService;

    private final TargetContextManager targetContextManager;
    private final PlanService planService;
    private final PlanVersionService planVersionService;
    private final PlanAirflowWorkloadService planAirflowWorkloadService;

    /**
     * These four collaborators arrive through setter injection after the constructor has run, so
     * they are still null inside the constructor and are used only from the business methods.
     */
    private TransitionAdditionalParamUtils transitionAdditionalParamUtils;
    private FeatureFlagService featureFlagService;
    private TransitionLabelDataProvider transitionLabelDataProvider;
    private PlanLabelProvider planLabelProvider;

    @Autowired
    public void setTransitionAdditionalParamUtils(@Lazy TransitionAdditionalParamUtils transitionAdditionalParamUtils) {
        this.transitionAdditionalParamUtils = transitionAdditionalParamUtils;
    }

    @Autowired
    public void setFeatureFlagService(FeatureFlagService featureFlagService) {
        this.featureFlagService = featureFlagService;
    }

    @Autowired
    public void setTransitionLabelDataProvider(TransitionLabelDataProvider transitionLabelDataProvider) {
        this.transitionLabelDataProvider = transitionLabelDataProvider;
    }

    @Autowired
    public void setPlanLabelProvider(PlanLabelProvider planLabelProvider) {
        this.planLabelProvider = planLabelProvider;
    }

    public TransitionService(Context context,
                             TransitionRepository transitionRepository,
                             TransitionDefinitionService transitionDefinitionService,
                             TransitionSectionService transitionSectionService,
                             TransitionStepService transitionStepService,
                             SourceClusterService sourceClusterService,
                             TransitionActionService transitionActionService,
                             ApplicationEventPublisher applicationEventPublisher,
                             AnsibleSandboxService ansibleSandboxService,
                             TransitionExtensionService transitionExtensionService,
                             TransitionUserSettingService transitionUserSettingService,
                             TransitionVarService transitionVarService,
                             TransitionTypeService transitionTypeService,
                             TransitionAdditionalParamService transitionAdditionalParamService,
                             TransitionPluginSourceClusterService transitionPluginSourceClusterService,
                             TransitionCreationEventService transitionCreationEventService,
                             TransitionExecutionService transitionExecutionService,
                             SourceService sourceService,
                             TargetContextManager targetContextManager, PlanService planService,
                             PlanVersionService planVersionService, PlanAirflowWorkloadService planAirflowWorkloadService
    ) {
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
        this.transitionVarService = transitionVarService;
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionTypeService = transitionTypeService;
        this.transitionCreationEventService = transitionCreationEventService;
        this.transitionExecutionService = transitionExecutionService;
        this.sourceService = sourceService;
        this.targetContextManager = targetContextManager;
        this.planService = planService;
        this.planVersionService = planVersionService;
        this.planAirflowWorkloadService = planAirflowWorkloadService;

        // Gives the user-setting service a reference back to this instance, done once at the end
        // of construction.
        this.transitionUserSettingService.setTransitionService(this);
    }

    /**
     * Creates a transition from a plan in one transaction. Checks that run before the entity is
     * saved (duplicate DAG ids, the CDE feature flag, the createRMPolicies key) throw without
     * emitting any creation event. Once the row is saved and has an id, every outcome ends with a
     * final "Creating transition" event marked COMPLETED or ERROR. Validation failures are
     * rethrown unchanged, and any other exception is wrapped in ApiException.
     */
    @Transactional
    public Transition createTransition(CreateExecutionRequest createExecutionRequest) {
        // Stays null until the save succeeds; the finally block uses this to decide whether a
        // closing event can be published.
        Long transitionId = null;
        Plan plan = planService.getFullPlan(createExecutionRequest.getPlanId());
        // Runs before any write, so a plan whose Airflow workloads share a target DAG id is
        // rejected with nothing saved.
        validateNoDuplicateAirflowDagIds(createExecutionRequest.getPlanId());
        // CDE_GIT_SCAN plans need the cma.cde-git-migration-enabled flag to be effectively true;
        // other plan types skip the flag lookup because the type test short-circuits.
        if (plan.getType() == TransitionTypes.CDE_GIT_SCAN && !featureFlagService.getEffectiveBoolean("cma.cde-git-migration-enabled")) {
            throw new ValidationException("CDE Airflow to Git migration feature is disabled.");
        }
        Long sourceServerId = plan.getSourceServerId();
        String sourceClusterId = plan.getSourceClusterId();
        Map<String, Object> additionalRequestProperties = createExecutionRequest.getAdditionalRequestProperties();

        // Every type other than CDE_GIT_SCAN must carry a createRMPolicies entry. Only the key's
        // presence is checked here; its content is read later by the additional-param service and
        // getSelectedLabelIds.
        if (plan.getType() != TransitionTypes.CDE_GIT_SCAN && !additionalRequestProperties.containsKey("createRMPolicies")) {
            throw new ValidationException("RM policy details must be provided!");
        }
        // Set by either catch block so the finally block reports ERROR instead of COMPLETED.
        boolean transitionCreationException = false;
        try {
            // saveAndFlush writes the new row immediately so the transition gets the id that the
            // events and every later call need.
            Transition transition = transitionRepository.saveAndFlush(
                TransitionMapper.toTransition(plan, createExecutionRequest.getName(), createExecutionRequest.getDescription())
            );
            // Reloads the entity from the database, so later reads, such as the transition type
            // used by the context update, see the persisted state rather than only what the mapper
            // filled in.
            transitionRepository.refresh(transition);
            // Puts this transition's type, plugin, source and target into the shared context
            // before the following services are called.
            updateTransitionContextInternal(transition);
            transitionId = transition.getId();

            // Opens the "Creating transition" entry as IN_PROGRESS and records the compatibility
            // message as already COMPLETED; the finally block later closes the first entry under
            // the same text.
            transitionCreationEventService.publishTransitionCreationEvent(transitionId, sourceServerId, sourceClusterId, "Creating transition", State.IN_PROGRESS);
            String checkMsg = "Check the transition type and the current version compatibility";
            transitionCreationEventService.publishTransitionCreationEvent(transitionId, sourceServerId, sourceClusterId, checkMsg, State.COMPLETED);

            // Built from the plan and the raw request properties. A null result is accepted, but a
            // non-null one with nothing to migrate aborts creation with a ValidationException,
            // which the catch below rethrows after marking the creation as failed.
            transition.setAdditionalParam(transitionAdditionalParamService.create(plan, additionalRequestProperties));
            if (transition.getAdditionalParam() != null && !transition.getAdditionalParam().hasAnyItemToMigrate()) {
                throw new ValidationException("The selected collections either have no data or workloads to migrate or have already been migrated to the selected destination");
            }

            List<TransitionUserSetting> userSettings = transitionUserSettingService.createTransitionUserSettings(transition, plan);
            // Copied into a new ArrayList so the entity holds its own mutable list rather than the
            // list the settings service returned.
            transition.setTransitionUserSettings(new ArrayList<>(userSettings));

            // The first execution receives the same request properties, passed through unchanged.
            transitionExecutionService
                .createTransitionExecution(transition, CreateTransitionExecutionRequest.builder().additionalRequestProperties(additionalRequestProperties).build());

            // Non-CDE plans get a new plan version built from the labels chosen in
            // createRMPolicies. CDE plans get a CDE plan version instead, with their labels taken
            // from the separate selectedLabelIds property.
            if (plan.getType() != TransitionTypes.CDE_GIT_SCAN) {
                transitionCreationEventService.publishTransitionCreationEvent(transitionId, sourceServerId, sourceClusterId, "Create a new plan version", State.COMPLETED);
                planVersionService.createNewPlanVersion(plan, getSelectedLabelIds(plan, additionalRequestProperties));
            } else {
                planVersionService.createCdePlanVersion(plan);
                createCdeTransitionLabelData(transition, plan, additionalRequestProperties);
            }
            return transition;
        } catch (ValidationException e) {
            LOGGER.error("Validation error occurred while creating the transition", e);
            transitionCreationException = true;
            throw e;
        } catch (Exception e) {
            LOGGER.error("An error occurred while creating the transition", e);
            transitionCreationException = true;
            throw new ApiException(e);
        } finally {
            // Closes the IN_PROGRESS "Creating transition" entry. It is skipped when the save
            // itself failed, because no id exists to attach the event to.
            if (transitionId != null) {
                transitionCreationEventService
                    .publishTransitionCreationEvent(transitionId, sourceServerId, sourceClusterId, "Creating transition",
                        transitionCreationException ? State.ERROR : State.COMPLETED);
            }
        }
    }

    /**
     * Resolves the plan labels named in the createRMPolicies property for this plan and keeps only
     * their ids, in the order the utility returns them; the result feeds createNewPlanVersion.
     */
    private List<Long> getSelectedLabelIds(Plan plan, Map<String, Object> additionalRequestProperties) {
        return transitionAdditionalParamUtils.getPlanLabelsFromCreateRmPolicies(plan.getId(), additionalRequestProperties).stream()
            .map(Label::getId).toList();
    }

    /**
     * Links the plan labels selected in the request to the given CDE transition.
     */
    private void createCdeTransitionLabelData(Transition transition, Plan plan, Map<String, Object> additionalRequestProperties) {
        // Accepts the property only when it is a non-empty List; a missing key, another type or an
        // empty list leaves the transition without label data. Each element goes through toString,
        // so both 7 and "7" become 7L. A non-numeric element throws NumberFormatException, which
        // createTransition wraps in ApiException.
        Object selectedLabelIdsObj = additionalRequestProperties.get("selectedLabelIds");
        if (selectedLabelIdsObj instanceof List<?> labelIdsList && !labelIdsList.isEmpty()) {
            List<Long> labelIds = labelIdsList.stream().map(id -> Long.valueOf(id.toString())).toList();
            // Collected into a HashSet, so labels that are equal as PlanLabel objects are linked
            // only once.
            Set<PlanLabel> planLabels = new HashSet<>(planLabelProvider.getLabelByIdList(plan.getId(), labelIds));
            transitionLabelDataProvider.createTransitionLabelData(transition.getId(), planLabels);
        }
    }

    /**
     * Rebuilds a saved transition against its current source cluster. The definition is chosen by
     * the cluster's current version, its source version and the transition type id; sections are
     * updated from it, Ansible data is regenerated, and variables and step commands are refreshed
     * from the new extra-vars output. The regeneration flag is cleared at the end, even when no
     * extra-vars result came back, and the refreshed steps are returned.
     */
    @Transactional
    public Collection<TransitionStep> regenerateTransition(Long transitionId) {
        Transition transition = getTransitionInternal(transitionId);
        // Sets the context first, so the cluster, definition and Ansible calls below run with this
        // transition's type, plugin, source and target in place.
        updateTransitionContextInternal(transition);

        // 1. updateTransitionSections
        // 2. Generate Path variable substitution map
        // 3. update var values in TransitionVar
        // 4. update/regenerate TransitionCommand

        Cluster sourceCluster = sourceClusterService.getCluster(transition.getSourceServerId(), transition.getSourceClusterId());
        TransitionDefinition transitionDefinition = transitionDefinitionService
            .getTransitionDefinition(sourceCluster.getCurrentVersion(), sourceCluster.getSourceVersion(), transition.getTransitionType().getId());

        transitionSectionService.updateTransitionSections(transitionDefinition.getSectionDefinitions(), transition);

        TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        // SOURCE_ID is supplied as an extra path variable holding the source's managed cluster id.
        // It sits alongside the home directory, the transition id and the plugin's data and script
        // directories.
        Map<String, String> additionalVariables = Map.of(PathUtils.PathVariables.SOURCE_ID.value, transition.getSource().getManagedClusterId().toString());
        StringSubstitutor pathVariableSubstitutor = PathUtils
            .getPathVariableSubstitutor(cmaHomeDir, transition.getId(), transitionPlugin.getDataDir(), transitionPlugin.getScriptDir(), additionalVariables);

        UpdateAnsibleDataResult result = updateAnsibleData(
            transitionDefinition.getVarsDefinitionPath(),
            transitionDefinition.getInventoryDefinitionPath(),
            pathVariableSubstitutor,
            transition);

        // With no extra-vars result, stored variable values and step commands keep their previous
        // content.
        if (result.getExtraVarsGeneratorResult() != null) {
            transitionVarService.updateTransitionVarValues(transition, result.getExtraVarsGeneratorResult().getExtraVarsContent());

            // The result is passed as the AnsibleModel whose inventory, playbook and extra-vars
            // paths are written into each command.
            updateTransitionCommands(transition, result);
        }
        // Calls the private variant directly, so the flag change stays inside this method's
        // transaction.
        setTransitionRegenerationNeededInternal(transitionId, Boolean.FALSE);
        return transitionStepService.getTransitionSteps(transitionId);
    }

    /**
     * Builds the query as a full regeneration after a configuration change. No built-in variables
     * are reported as changed and SSH settings are marked unchanged; the transition's source and
     * target servers, clusters and objects are filled in.
     */
    private UpdateAnsibleDataResult updateAnsibleData(final String varsDefinitionPath,
        final String inventoryDefinitionPath,
        final StringSubstitutor pathVariableSubstitutor,
        final Transition transition) {
        return ansibleSandboxService.updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery.builder()
            .sourceServer(transition.getSourceServer())
            .clusterId(transition.getSourceClusterId())
            .source(transition.getSource())
            .targetServer(transition.getTargetServer())
            .targetClusterId(transition.getTargetClusterId())
            .target(transition.getTarget())
            .transition(transition)
            .source(transition.getSource())
            .target(transition.getTarget())
            .pathVariableSubstitutor(pathVariableSubstitutor)
            .varsDefinitionPath(varsDefinitionPath)
            .inventoryDefinitionPath(inventoryDefinitionPath)
            .changedBuiltInVars(Collections.emptyList())
            .sshChanged(false)
            .build());
    }

    /**
     * Rewrites each step's commands in place on the loaded entities, with no save call; a step
     * whose command set is null is skipped. ${name} placeholders are filled from the three shared
     * path values plus ansibleTags from the step. For example, "--tags ${ansibleTags}" on a step
     * whose default tags are install becomes "--tags install". Placeholders with no value are left
     * as written.
     */
    private void updateTransitionCommands(Transition transition, final AnsibleModel ansibleModel) {
        Map<String, String> commonValues = new HashMap<>();
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_INVENTORY_INI.value, ansibleModel.getInventoryFile());
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_ANSIBLE.value, ansibleModel.getAm2cmAnsiblePath());
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_EXTRA_VARS_JSON.value, ansibleModel.getExtraVarsFile());

        transition.getSteps().forEach(transitionStep -> {
            Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet()).forEach(transitionCommand -> {
                // A fresh map for each command keeps one step's ansibleTags from leaking into
                // another step's substitution.
                Map<String, String> values = new HashMap<>(commonValues);
                values.put("ansibleTags", transitionStep.getDefaultAnsibleTags());
                StringSubstitutor stringSubstitutor = new StringSubstitutor(values);
                String command = stringSubstitutor.replace(transitionCommand.getCommand());

                // A null fork number counts as 0. Only a positive value makes
                // TransitionStepService.updateAnsibleForkNum rewrite the substituted command, so 0
                // or a negative value leaves it unchanged.
                int forkNum = Optional.ofNullable(transitionStep.getAnsibleForkNum()).orElse(0);
                if (forkNum > 0) {
                    command = TransitionStepService.updateAnsibleForkNum(command, transitionStep.getAnsibleForkNum());
                }
                transitionCommand.setCommand(command);
            });
        });
    }

    /**
     * Loads all transition entities ordered by ascending id.
     */
    public List<Transition> getTransitions() {
        return transitionRepository.findAll(Sort.by("id"));
    }

    /**
     * Package-private ExecutionView projection of every transition, ordered by id.
     */
    List<ExecutionView> getTransitionViews() {
        return transitionRepository.findTransitionViews(Sort.by("id"));
    }

    @Override
    @Transactional
    public Transition getTransition(Long id) {
        return getTransitionInternal(id);
    }

    /**
     * Lookup used by the methods here that load a transition entity; an unknown id throws
     * TransitionNotFoundException carrying that id.
     */
    private Transition getTransitionInternal(Long id) {
        return transitionRepository.findById(id).orElseThrow(
            () -> new TransitionNotFoundException(id)
        );
    }

    /**
     * Same not-found rule as getTransitionInternal, but reads the ExecutionView projection.
     */
    ExecutionView getTransitionView(Long id) {
        return transitionRepository
            .findTransitionViewById(id)
            .orElseThrow(
                () -> new TransitionNotFoundException(id)
            );
    }

    @Transactional
    public void deleteTransition(Long id) {
        Transition transition = getTransitionInternal(id);
        transitionExtensionService.deleteAdditionalData(id);
        transitionRepository.deleteById(id);
        transitionRepository.flush();
        LOGGER.trace("Transition with id {} has been deleted.", id);

        planVersionService.deletePlanVersion(transition.getPlanId(), transition.getPlanVersionNo());
    }

    @Transactional
    public void updatePercent(Long transitionId) {
        Transition transition = getTransitionInternal(transitionId);

        List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);
        transition.setPercent(TransitionUtils.calcPercent(transitionSteps));
    }

    @Transactional
    public ExecutionView updateTransition(Long transitionId, @Valid @NotNull UpdateExecutionRequest request) {
        Transition transition = getTransitionInternal(transitionId);

        if (request.name() != null) {
            transition.setName(request.name());
        }

        if (request.description() != null) {
            transition.setDescription(request.description());
        }

        ExecutionView executionView = getTransitionView(transitionId);
        applicationEventPublisher.publishEvent(
            SseEvent
                .builder()
                .source(this)
                .eventType(EventType.TRANSITION_NAME_CHANGED_EVENT)
                .payload(executionView)
                .build()
        );

        return executionView;
    }

    @Override
    @Transactional
    public void updateTransitionContext(final Long transitionId) {
        updateTransitionContextInternal(getTransitionInternal(transitionId));
    }

    @Override
    @Transactional
    public void updateTransitionContext(final Transition transition) {
        updateTransitionContextInternal(transition);
    }

    /**
     * Top of the context chain: the type, and through it the plugin, are written before the
     * transition itself, then the source and target contexts are updated from the transition. A
     * missing type throws TransitionTypeNotFoundException with the transition id before the
     * context is touched.
     */
    private void updateTransitionContextInternal(final Transition transition) {
        TransitionType transitionType = transition.getTransitionType();
        if (transitionType == null) {
            throw new TransitionTypeNotFoundException(transition.getId());
        }
        updateTransitionContextInternal(transitionType);

        context.getTransitionContext().setTransition(transition);

        sourceService.updateSourceContext(transition.getSource());
        targetContextManager.updateTargetContext(transition.getTarget());
    }

    @Override
    @Transactional
    public void updateTransitionContext(final TransitionType transitionType) {
        updateTransitionContextInternal(transitionType);
    }

    /**
     * Writes the type id into the context before checking the plugin. A type without a plugin
     * therefore throws TransitionPluginNotFoundException after the type id has already been
     * changed.
     */
    private void updateTransitionContextInternal(final TransitionType transitionType) {
        if (transitionType == null) {
            throw new IllegalArgumentException("transitionType must be specified!");
        }

        context.getTransitionContext().setTransitionTypeId(transitionType.getId());
        TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();
        if (transitionPlugin == null) {
            throw new TransitionPluginNotFoundException(transitionType.getId());
        }

        updateTransitionContextInternal(transitionPlugin);
    }

    @Override
    @Transactional
    public void updateTransitionContext(TransitionTypes transitionTypeId) {
        updateTransitionContextInternal(transitionTypeId);
    }

    /**
     * Resolves the enum value to its stored TransitionType through TransitionTypeService, then
     * continues down the same chain.
     */
    private void updateTransitionContextInternal(TransitionTypes transitionTypeId) {
        if (transitionTypeId == null) {
            throw new IllegalArgumentException("transitionTypeId must be specified!");
        }

        TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);

        updateTransitionContextInternal(transitionType);
    }

    @Override
    @Transactional
    public void updateTransitionContext(final TransitionPlugin transitionPlugin) {
        updateTransitionContextInternal(transitionPlugin);
    }

    /**
     * Bottom of the chain: wraps the plugin's id in a PluginId and stores it in the context.
     */
    private void updateTransitionContextInternal(final TransitionPlugin transitionPlugin) {
        if (transitionPlugin == null) {
            throw new IllegalArgumentException("transitionPlugin must be specified!");
        }
        context.getTransitionContext().setPluginId(new PluginId(transitionPlugin.getId()));
    }

    @Override
    @Transactional
    public void updateTransitionContext(final String transitionPluginId) {
        // Sets the plugin id straight from the string, with no plugin lookup; a null, empty or
        // whitespace-only id is rejected.
        if (StringUtils.isBlank(transitionPluginId)) {
            throw new IllegalArgumentException("transitionPlugin must be specified!");
        }
        context.getTransitionContext().setPluginId(new PluginId(transitionPluginId));
    }

    @Override
    @Transactional
    public PluginId getPluginId() {
        // Returns the plugin id stored by the most recent context update.
        return context.getTransitionContext().getPluginId();
    }

    /**
     * Runs for each SetTransitionTypeIdContextEvent published in the application context,
     * following the enum-based chain to update type id and plugin id.
     */
    @EventListener
    @Transactional
    @Override
    public void updateTransitionContext(SetTransitionTypeIdContextEvent setTransitionTypeIdContextEvent) {
        updateTransitionContextInternal(setTransitionTypeIdContextEvent.getTransitionTypeId());
    }

    /**
     * Stores the event's additional parameter in the context unchanged, without touching type,
     * plugin or transition.
     */
    @EventListener
    @Transactional
    @Override
    public void updateTransitionContext(SetTransitionAdditionalParamContextEvent setTransitionAdditionalParamContextEvent) {
        context.getTransitionContext().setTransitionAdditionalParam(setTransitionAdditionalParamContextEvent.getTransitionAdditionalParam());
    }

    @Override
    public void clear() {
        // Delegates to the clear(Context) overload this class gets from one of its interfaces,
        // applied to the shared context.
        clear(context);
    }

    @Transactional
    public void setTransitionRegenerationNeeded(Long transitionId, Boolean regenerationNeeded) {
        setTransitionRegenerationNeededInternal(transitionId, regenerationNeeded);
    }

    private void setTransitionRegenerationNeededInternal(Long transitionId, Boolean regenerationNeeded) {
        Transition transition = getTransitionInternal(transitionId);
        // Set on the loaded entity with no explicit save; the Boolean is stored as given,
        // including null.
        transition.setRegenerationNeeded(regenerationNeeded);
    }

    /**
     * Refreshes the transition entity from DB in transactional context.
     *
     * @param transition the transition to refresh.
     */
    @Transactional
    public void refreshTransition(Transition transition) {
        transitionRepository.refresh(transition);
    }

    private void validateNoDuplicateAirflowDagIds(Long planId) {
        // Collects the target DAG id of each Airflow workload in the plan. A null id is ignored,
        // and an id seen a second time goes into duplicates. For ids a, b, a, c, b, a, the seen
        // set rejects the third, fifth and sixth adds. Duplicates then holds a then b, in
        // first-repeat order thanks to the LinkedHashSet, and each is listed once in the message.
        List<PlanAirflowWorkloadView> workloads = planAirflowWorkloadService.getAirflowWorkloads(planId);
        if (workloads.isEmpty()) {
            return;
        }
        Set<String> seen = new HashSet<>();
        Set<String> duplicates = new LinkedHashSet<>();
        for (PlanAirflowWorkloadView workload : workloads) {
            String dagId = workload.targetDagId();
            if (dagId != null && !seen.add(dagId)) {
                duplicates.add(dagId);
            }
        }
        if (!duplicates.isEmpty()) {
            throw new ValidationException("Cannot create execution: duplicate target DAG IDs found: " + duplicates);
        }
    }
}
