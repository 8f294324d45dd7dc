/*
 * Builds a transition's execution plan inside one transaction and returns the same transition. It
 * checks the request, generates and processes plugin data, creates sections and, when defined,
 * vars from the transition definition, then refreshes the transition and performs its initial
 * state action. On a standalone instance with both a vars path and an inventory path, it also
 * generates Ansible files and rewrites the step commands with their paths. Each stage is bracketed
 * by IN_PROGRESS and COMPLETED creation events, which commit on their own so clients can follow
 * progress while the outer transaction is still open.
 */
package com.wellerix.migration.cma.master.core.transitions.executions;

import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.commons.utils.InstanceUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.ansible.AnsibleModel;
import com.wellerix.migration.cma.master.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.master.core.ansible.GenerateAnsibleDataQuery;
import com.wellerix.migration.cma.master.core.ansible.GenerateAnsibleDataResult;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;
import com.wellerix.migration.cma.master.core.transitions.actions.TransitionActionService;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.master.core.transitions.event_logs.TransitionCreationEventService;
import com.wellerix.migration.cma.master.core.transitions.sections.TransitionSectionService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.master.core.transitions.vars.TransitionVarService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class TransitionExecutionService {

    private final TransitionSectionService transitionSectionService;

    private final TransitionExtensionService transitionExtensionService;

    private final TransitionVarService transitionVarService;

    private final TransitionActionService transitionActionService;

    private final TransitionDefinitionService transitionDefinitionService;

    private final AnsibleSandboxService ansibleSandboxService;

    private final TransitionCreationEventService transitionCreationEventService;

    private TransitionService transitionService;

    /**
     * Home directory, the root for the path placeholders resolved by the substitutor.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    @Autowired
    void setTransitionService(@Lazy TransitionService transitionService) {
        this.transitionService = transitionService;
    }

    @Transactional
    public Transition createTransitionExecution(@NotNull final Transition transition, @Valid @NotNull final CreateTransitionExecutionRequest request) {

        // Every type except CDE_GIT_SCAN needs the "createRMPolicies" key, whatever its value. For
        // example, CDE_GIT_SCAN with an empty map passes, while any other type with an empty map
        // throws.
        if (transition.getType() != TransitionTypes.CDE_GIT_SCAN
                && !request.additionalRequestProperties().containsKey("createRMPolicies")) {
            throw new ValidationException("Missing required additional request properties for creating RM policies.");
        }

        ManagedCluster source = transition.getSource();
        if (source == null) {
            throw new ValidationException("Source cluster is not set for the transition.");
        }
        Long serverId = source.getServerId();
        String clusterId = source.getClusterId();
        Long transitionId = transition.getId();

        // getTransitionType() must be non-null, because calling a method on a null value throws
        // NullPointerException before the plugin check runs.
        TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        if (transitionPlugin == null) {
            throw new ValidationException("Transition plugin is not set for the transition.");
        }

        // The immutable map adds the managed cluster id as the source-id path variable. The
        // resulting substitutor is used only by the standalone Ansible branch further down.
        Map<String, String> additionalVariables = Map.of(PathUtils.PathVariables.SOURCE_ID.value, source.getManagedClusterId().toString());
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir,
                transition.getId(),
                transitionPlugin.getDataDir(),
                transitionPlugin.getScriptDir(),
                additionalVariables);

        // If generateAdditionalData throws, the IN_PROGRESS row is already committed and stays in
        // that state, while the outer transaction rolls back.
        String generateAdditionalMsg = "Generating data for plugin";
        transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                serverId,
                clusterId,
                generateAdditionalMsg,
                State.IN_PROGRESS);
        transitionExtensionService.generateAdditionalData(transition, request.additionalRequestProperties());
        transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                serverId,
                clusterId,
                generateAdditionalMsg,
                State.COMPLETED);
        // Runs after the COMPLETED event and has no progress event of its own.
        transitionExtensionService.processAdditionalData(transition);

        Cluster sourceCluster = source.getCluster();
        // The definition is chosen by the source cluster's current version, its source version and
        // the transition type.
        TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(sourceCluster.getCurrentVersion(),
                sourceCluster.getSourceVersion(), transition.getType());

        String creatingTransitionStepsMsg = "Creating transition steps";
        transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                serverId,
                clusterId,
                creatingTransitionStepsMsg,
                State.IN_PROGRESS);
        // The service types are gathered here but used only when vars are created.
        Set<String> clusterServices = SourceServiceUtils.getClusterServiceTypes(sourceCluster);
        List<TransitionSection> transitionSections = transitionSectionService.createTransitionSections(transitionDefinition.getSectionDefinitions(), transition);
        transition.setSections(transitionSections);
        transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                serverId,
                clusterId,
                creatingTransitionStepsMsg,
                State.COMPLETED);

        // Without a vars definition path, the vars stage and its events are skipped, and so is the
        // Ansible branch below.
        if (transitionDefinition.getVarsDefinitionPath() != null) {
            String creatingTransitionVarsMsg = "Creating transition vars";
            transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                    serverId,
                    clusterId,
                    creatingTransitionVarsMsg,
                    State.IN_PROGRESS);
            transitionVarService.createTransitionVars(transitionDefinition.getVarsDefinitionPath(), transition, clusterServices);
            transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                    serverId,
                    clusterId,
                    creatingTransitionVarsMsg,
                    State.COMPLETED);
        }
        // Runs after sections and vars exist and before the initial state action for this
        // transition id.
        transitionService.refreshTransition(transition);

        transitionActionService.performInitialState(transition.getId());

        // Ansible files are produced only on a standalone instance, and only when both definition
        // paths are set.
        if (InstanceUtils.isStandaloneInstance()) {
            if ((transitionDefinition.getVarsDefinitionPath() != null) && (transitionDefinition.getInventoryDefinitionPath() != null)) {
                // Generation finishes before the "Generating Ansible data" IN_PROGRESS event is
                // published, so that event pair only brackets storing the two file paths.
                GenerateAnsibleDataResult generateAnsibleDataResult = generateAnsibleData(transitionDefinition.getVarsDefinitionPath(),
                        transitionDefinition.getInventoryDefinitionPath(),
                        pathVariableSubstitutor,
                        transition);

                String creatingAnsibleMsg = "Generating Ansible data";
                transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                        serverId,
                        clusterId,
                        creatingAnsibleMsg,
                        State.IN_PROGRESS);
                transition.setInventoryFilePath(generateAnsibleDataResult.getInventoryFile());
                transition.setExtraVarsFilePath(generateAnsibleDataResult.getExtraVarsFile());
                transitionCreationEventService.publishTransitionCreationEvent(transitionId,
                        serverId,
                        clusterId,
                        creatingAnsibleMsg,
                        State.COMPLETED);

                // Var values are updated from the generated extra vars content before commands are
                // rewritten with the generated paths.
                transitionVarService.updateTransitionVarValues(transition, generateAnsibleDataResult.getExtraVarsGeneratorResult().getExtraVarsContent());
                updateTransitionCommands(transition, generateAnsibleDataResult);
            }
        }

        return transition;
    }

    /**
     * Packs the source and target identities, the transition, the substitutor and both definition
     * paths into one query for the sandbox service.
     */
    private GenerateAnsibleDataResult generateAnsibleData(final String varsDefinitionPath,
                                                          final String inventoryDefinitionPath,
                                                          final StringSubstitutor pathVariableSubstitutor,
                                                          final Transition transition) {
        return ansibleSandboxService.generateAnsibleData(GenerateAnsibleDataQuery.builder()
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
                .build());
    }

    /**
     * For every command of every step, replaces ${...} placeholders with the inventory file, the
     * Ansible directory, the extra vars file and the step's default tags. For example, a command
     * containing ${ansibleTags} on a step whose default tags are "prepare" ends up with "prepare"
     * there. Placeholders with no matching key stay as written.
     */
    private void updateTransitionCommands(Transition transition, final AnsibleModel ansibleModel) {

        Map<String, String> commonValues = new HashMap<>();

        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_INVENTORY_INI.value, ansibleModel.getInventoryFile());
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_ANSIBLE.value, ansibleModel.getAm2cmAnsiblePath());
        commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_EXTRA_VARS_JSON.value, ansibleModel.getExtraVarsFile());

        // A step whose command set is null is treated as having no commands.
        transition.getSteps().forEach(transitionStep -> Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet())
                .forEach(transitionCommand -> {
                    // A fresh copy per command keeps one step's tags out of the values used for
                    // other steps.
                    Map<String, String> values = new HashMap<>(commonValues);

                    // Add the default ansible tags for the transition step
                    values.put("ansibleTags", transitionStep.getDefaultAnsibleTags());

                    StringSubstitutor stringSubstitutor = new StringSubstitutor(values);
                    String command = stringSubstitutor.replace(transitionCommand.getCommand());
                    // The fork number is applied only when it is positive. Null or 0 leaves the
                    // substituted command as it is.
                    if (Optional.ofNullable(transitionStep.getAnsibleForkNum()).orElse(0) > 0) {
                        command = TransitionStepService.updateAnsibleForkNum(command, transitionStep.getAnsibleForkNum());
                    }
                    // The new command text is stored on the command entity, which belongs to the
                    // transition being returned.
                    transitionCommand.setCommand(command);
                }));
    }
}
