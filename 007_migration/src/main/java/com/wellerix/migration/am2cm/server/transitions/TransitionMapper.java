/*
 * Converts between transition entities and the views sent to clients, and builds new entities from
 * a definition or from a list of command strings. Every method is static and keeps no state, and
 * the private constructor blocks instances. The view builders read related entities, such as the
 * ambari server, cm server, transition type, commands and their last executions, and flatten them
 * into plain strings. Command output is joined through TransitionUtils. New commands are always
 * created paired with a last-execution record that shares their step id and command id.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.cm.settings.TargetVersion;
import com.wellerix.migration.am2cm.server.transitions.commands.LastTransitionCommandExecution;
import com.wellerix.migration.am2cm.server.transitions.commands.TransitionCommand;
import com.wellerix.migration.am2cm.server.transitions.commands.TransitionCommandExecution;
import com.wellerix.migration.am2cm.server.transitions.commands.TransitionCommandPK;
import com.wellerix.migration.am2cm.server.transitions.config.TransitionConfigView;
import com.wellerix.migration.am2cm.server.transitions.config.domain.TransitionConfig;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepView;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionType;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeView;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionMapper.class);

    private TransitionMapper() {
    }

    /**
     * Builds an unsaved Transition from a definition plus the chosen servers, clusters and target
     * version. The definition's type string is upper-cased and passed to valueOf, so
     * "inplace_one_stage_upgrade" maps to INPLACE_ONE_STAGE_UPGRADE. A name with no matching
     * constant throws IllegalArgumentException, and a null type leaves the entity's type null.
     */
    public static Transition toTransition(TransitionDefinition transitionDefinition, Long ambariServerId,
                                          String ambariClusterId, Long cmServerId, String cmClusterId,
                                          String targetVersion) {
        return
                Transition.builder()
                        .cmServerId(cmServerId)
                        .name(transitionDefinition.getName())
                        .type(transitionDefinition.getType() != null ?
                                TransitionTypes.valueOf(transitionDefinition.getType().toUpperCase()) : null)
                        .sourceVersion(transitionDefinition.getSourceVersion())
                        .ambariServerId(ambariServerId)
                        .ambariClusterId(ambariClusterId)
                        .cmServerId(cmServerId)
                        .cmClusterId(cmClusterId)
                        .targetVersion(targetVersion)
                        .build();
    }

    /**
     * Maps each transition in the collection's iteration order.
     */
    public static List<TransitionView> toTransitionView(Collection<Transition> transitions) {
        return transitions.stream()
                .map(TransitionMapper::toTransitionView)
                .collect(Collectors.toList());
    }

    /**
     * Resolves the stored target version through TargetVersion to get its display text, and falls
     * back to the raw stored string when no TargetVersion is returned. Colors and transitionTypeId
     * are read from the ambari server's transition type, so the transition's ambari server, its
     * type and its cm server must all be loaded and non-null here.
     */
    public static TransitionView toTransitionView(Transition transition) {
        TargetVersion targetVersion = TargetVersion.getTargetVersion(transition.getTargetVersion());
        String versionToDisplay = targetVersion != null ? targetVersion.getVersionToDisplay() :
                transition.getTargetVersion();
        return
                TransitionView.builder()
                        .id(transition.getId())
                        .name(transition.getName())
                        .sourceVersion(transition.getSourceVersion())
                        .targetVersion(transition.getTargetVersion())
                        .targetVersionToDisplay(versionToDisplay)
                        .percent(transition.getPercent())
                        .ambariServerId(transition.getAmbariServerId())
                        .ambariServerUrl(transition.getAmbariServer().getServerUrl())
                        .cmServerId(transition.getCmServerId())
                        .cmServerUrl(transition.getCmServer().getServerUrl())
                        .bgColor(transition.getAmbariServer().getTransitionType().getBgColor())
                        .fontColor(transition.getAmbariServer().getTransitionType().getFontColor())
                        .transitionTypeId(transition.getAmbariServer().getTransitionTypeId().name())
                        .build();
    }

    public static List<TransitionStepView> toTransitionStepViews(Collection<TransitionStep> transitionSteps) {
        return transitionSteps.stream()
                .map(TransitionMapper::toTransitionStepView)
                .collect(Collectors.toList());
    }

    /**
     * Flattens a step together with its commands. A null command list is treated as empty, and the
     * type, execution and state enums must be non-null because their names are read.
     */
    public static TransitionStepView toTransitionStepView(TransitionStep transitionStep) {
        List<TransitionCommand> transitionCommands =
                Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptyList());
        // Only commands that have a last-execution record holding an actual execution contribute
        // to the output and error fields. For example, with three commands of which two ran,
        // commands lists three strings while outputFile joins two names.
        List<TransitionCommandExecution> commandExecutions = transitionCommands.stream()
                .map(TransitionCommand::getLastTransitionCommandExecution)
                .filter(Objects::nonNull)
                .map(LastTransitionCommandExecution::getCommandExecution)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Keeps every command string in its stored order, whether it has run or not.
        List<String> commands = transitionCommands.stream()
                .map(TransitionCommand::getCommand)
                .collect(Collectors.toList());
        return
                TransitionStepView.builder()
                        .id(transitionStep.getId())
                        .transitionId(transitionStep.getTransitionId())
                        .name(transitionStep.getName())
                        .type(transitionStep.getType().name())
                        .execution(transitionStep.getExecution().name())
                        .doc(transitionStep.getDoc())
                        .parentStepId(transitionStep.getParentStepId())
                        .defaultAnsibleTags(transitionStep.getDefaultAnsibleTags())
                        .additionalAnsibleTags(transitionStep.getAdditionalAnsibleTags())
                        .commands(commands)
                        .outputFile(TransitionUtils.concatOutputFiles(commandExecutions))
                        .outputLog(TransitionUtils.concatOutputContents(commandExecutions))
                        .errorFile(TransitionUtils.concatErrorFiles(commandExecutions))
                        .errorLog(TransitionUtils.concatErrorContents(commandExecutions))
                        .state(transitionStep.getState().name())
                        .build();
    }

    /**
     * Numbers commands from 1 in list order, so ["a","b"] gives command ids 1 and 2 under the same
     * step. An empty list yields an empty result.
     */
    public static List<TransitionCommand> toTransitionCommands(Long transitionId, Long transitionStepId,
                                                               List<String> commands) {
        List<TransitionCommand> transitionCommands = new ArrayList<>();
        for (int index = 0; index < commands.size(); index++) {
            transitionCommands.add(toTransitionCommand(transitionId, transitionStepId, index + 1L, commands.get(index)));
        }
        return transitionCommands;
    }

    /**
     * Pairs the command with a new last-execution record keyed by the same step id and command id.
     * The builder sets only those two keys on the record.
     */
    public static TransitionCommand toTransitionCommand(Long transitionId, Long transitionStepId,
                                                        long commandId, String command) {
        return TransitionCommand.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId)
                .transitionId(transitionId)
                .command(command)
                .lastTransitionCommandExecution(toLastTransitionCommandExecution(transitionStepId, commandId))
                .build();
    }

    /**
     * Overload that takes the composite key and delegates with its step id and command id.
     */
    public static LastTransitionCommandExecution toLastTransitionCommandExecution(TransitionCommandPK id) {
        return toLastTransitionCommandExecution(id.getTransitionStepId(), id.getCommandId());
    }

    public static LastTransitionCommandExecution toLastTransitionCommandExecution(Long transitionStepId,
                                                                                  long commandId) {
        return LastTransitionCommandExecution.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId)
                .build();
    }

    /**
     * Maps each config in iteration order.
     */
    public static List<TransitionConfigView> toTransitionConfigViews(Collection<TransitionConfig> transitionConfigs) {
        return transitionConfigs.stream()
                .map(TransitionMapper::toTransitionConfigView)
                .collect(Collectors.toList());
    }

    /**
     * Parses the stored diff JSON into the summary list, using a new ObjectMapper on each call.
     * When the JSON is null, or parsing fails (the error is logged), the view carries an empty
     * list instead of failing the request.
     */
    public static TransitionConfigView toTransitionConfigView(TransitionConfig transitionConfig) {
        List<ConfigSummary> configSummaries = new ArrayList<>();
        if (transitionConfig != null && transitionConfig.getConfigSummariesDiffJSON() != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                configSummaries = objectMapper.readValue(transitionConfig.getConfigSummariesDiffJSON(), List.class);
            } catch (JsonProcessingException e) {
                LOGGER.error("An error occurred while parsing the config summary!", e);
            }
        }
        return
                TransitionConfigView.builder()
                        .id(transitionConfig.getId())
                        .transitionId(transitionConfig.getTransitionId())
                        .configSummaries(configSummaries)
                        .timestamp(transitionConfig.getTimestamp())
                        .build();
    }

    /**
     * Maps each type in list order.
     */
    public static List<TransitionTypeView> toTransitionTypeViews(
            List<TransitionType> transitionTypes) {
        return transitionTypes.stream()
                .map(TransitionMapper::toTransitionTypeView)
                .collect(Collectors.toList());
    }

    /**
     * Copies only the id and display fields of the type.
     */
    private static TransitionTypeView toTransitionTypeView(TransitionType transitionType) {
        return TransitionTypeView.builder()
                .id(transitionType.getId())
                .name(transitionType.getName())
                .description(transitionType.getDescription())
                .bgColor(transitionType.getBgColor())
                .fontColor(transitionType.getFontColor())
                .build();
    }
}
