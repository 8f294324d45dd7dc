/*
 * Converts persisted transition entities into the view objects returned by the REST layer. It also
 * builds new transition, command and last-execution entities from definitions and raw command
 * strings. All members are static and the class cannot be instantiated. A transition view pulls
 * its display data from the linked source and target servers and from the plugin cluster
 * definitions. A step view joins the last execution of each command into combined output and error
 * text. Command construction numbers commands from one and pairs each command with a
 * last-execution record keyed by the same step id and command id.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.cm.TargetVersionService;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepOutputItemView;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepOutputService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepView;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeView;
import com.wellerix.migration.am2cm.server.transitions.vars.TransitionVarUtils;
import com.wellerix.migration.am2cm.server.transitions.vars.TransitionVarView;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.targets.TargetVersion;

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
     * Builds an unsaved transition from a definition and its chosen source and target. The
     * definition's type string is upper-cased before the enum lookup, so
     * "inplace_one_stage_upgrade" maps to INPLACE_ONE_STAGE_UPGRADE. A null type leaves the type
     * null, and a name that matches no constant makes valueOf throw IllegalArgumentException. The
     * definition's source cluster type goes into sourceVersion and its target cluster type into
     * targetTypeId. Both version strings are passed through unchanged.
     */
    public static Transition toTransition(
            TransitionDefinition transitionDefinition,
            Source source,
            Target target,
            String targetVersion,
            String sourceRuntimeVersion) {

        return Transition.builder()
                .name(transitionDefinition.getName())
                .type(transitionDefinition.getType() != null
                        ? TransitionTypes.valueOf(transitionDefinition.getType().toUpperCase())
                        : null)
                .sourceVersion(transitionDefinition.getSourceClusterType())
                .sourceServerId(source.getSourceServerId())
                .sourceClusterId(source.getSourceClusterId())
                .targetServerId(target.getTargetServerId())
                .targetClusterId(target.getTargetClusterId())
                .targetVersion(targetVersion)
                .sourceRuntimeVersion(sourceRuntimeVersion)
                .targetTypeId(transitionDefinition.getTargetClusterType())
                .build();
    }

    /**
     * A null collection is treated as empty and gives an empty list instead of throwing. The
     * result keeps the collection's iteration order.
     */
    public static List<TransitionView> toTransitionView(Collection<Transition> transitions) {
        return Optional.ofNullable(transitions).orElse(Collections.emptyList())
                .stream().map(TransitionMapper::toTransitionView)
                .collect(Collectors.toList());
    }

    public static TransitionView toTransitionView(Transition transition) {
        // Looks up the known target version so the view can show its display label. When the
        // lookup returns null, the raw stored version string is shown instead.
        TargetVersion targetVersion =
                TargetVersionService.get().getTargetVersion(transition.getTargetVersion());
        String versionToDisplay =
                targetVersion != null ? targetVersion.getVersionToDisplay() : transition.getTargetVersion();

        // Reads the source server, the target server with its transition type, and both plugin
        // cluster definitions without null checks, so each must be present. The view's
        // sourceVersion is the plugin runtime name, not the sourceVersion field that toTransition
        // sets.
        return TransitionView.builder()
                .id(transition.getId())
                .name(transition.getName())
                .sourceVersion(transition.getTransitionPluginSourceClusterDef().getRuntimeName())
                .targetVersion(transition.getTargetVersion())
                .targetVersionToDisplay(versionToDisplay)
                .percent(transition.getPercent())
                .sourceServerId(transition.getSourceServerId())
                .sourceServerUrl(transition.getSourceServer().getServerUrl())
                .sourceClusterId(transition.getSourceClusterId())
                .targetServerId(transition.getTargetServerId())
                .targetServerUrl(transition.getTargetServer().getServerUrl())
                .targetClusterId(transition.getTargetClusterId())
                .bgColor(transition.getTargetServer().getTransitionType().getBgColor())
                .fontColor(transition.getTargetServer().getTransitionType().getFontColor())
                .transitionTypeId(transition.getTargetServer().getTransitionTypeId().name())
                .sourceServerName(transition.getTransitionPluginSourceClusterDef().getServerName())
                .sourceServerSvgIcon(transition.getTransitionPluginSourceClusterDef().getServerSvgIcon())
                .targetServerName(transition.getTransitionPluginTargetClusterDef().getServerName())
                .targetServerSvgIcon(transition.getTransitionPluginTargetClusterDef().getServerSvgIcon())
                .build();
    }

    /**
     * Requires a non-null collection. Each step is mapped on its own by toTransitionStepView, in
     * iteration order.
     */
    public static List<TransitionStepView> toTransitionStepViews(Collection<TransitionStep> transitionSteps) {
        return transitionSteps.stream().map(TransitionMapper::toTransitionStepView).collect(Collectors.toList());
    }

    public static TransitionStepView toTransitionStepView(TransitionStep transitionStep) {
        // A step without a command list is treated as having no commands, which yields empty
        // joined strings below.
        List<TransitionCommand> transitionCommands =
                Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptyList());

        // Keeps only commands that have both a last-execution record and an attached execution.
        // Commands that never ran therefore add no output or error text. For example, three
        // commands of which only the first ran give a one-element list.
        List<TransitionCommandExecution> commandExecutions =
                transitionCommands
                        .stream()
                        .map(TransitionCommand::getLastTransitionCommandExecution)
                        .filter(Objects::nonNull)
                        .map(LastTransitionCommandExecution::getCommandExecution)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());

        // Lists the text of every command, including commands that never executed, so its size can
        // differ from commandExecutions.
        List<String> commands =
                transitionCommands
                        .stream()
                        .map(TransitionCommand::getCommand)
                        .collect(Collectors.toList());

        // The joined output is computed once and used twice: as outputLog, and as the input parsed
        // into output items against the step state.
        String outputLog = TransitionUtils.concatOutputContents(commandExecutions);
        List<TransitionStepOutputItemView> outputItems =
                TransitionStepOutputService.getTransitionStepOutputItemViews(outputLog, transitionStep.getState());

        // Type, execution and state are read through name(), so each must be non-null on the step.
        return TransitionStepView.builder()
                .id(transitionStep.getId())
                .transitionId(transitionStep.getTransitionId())
                .name(transitionStep.getName())
                .serviceName(transitionStep.getServiceName())
                .type(transitionStep.getType().name())
                .execution(transitionStep.getExecution().name())
                .manualDescription(transitionStep.getManualDescription())
                .doc(transitionStep.getDoc())
                .parentStepId(transitionStep.getParentStepId())
                .defaultAnsibleTags(transitionStep.getDefaultAnsibleTags())
                .additionalAnsibleTags(transitionStep.getAdditionalAnsibleTags())
                .commands(commands)
                .outputFile(TransitionUtils.concatOutputFiles(commandExecutions))
                .outputLog(outputLog)
                .outputItems(outputItems)
                .errorFile(TransitionUtils.concatErrorFiles(commandExecutions))
                .errorLog(TransitionUtils.concatErrorContents(commandExecutions))
                .state(transitionStep.getState().name())
                .build();
    }

    /**
     * Numbers commands from 1 in list order; for example, ["a", "b"] become command ids 1 and 2.
     * An empty list gives an empty result.
     */
    public static List<TransitionCommand> toTransitionCommands(
            Long transitionId,
            Long transitionStepId,
            List<String> commands) {

        List<TransitionCommand> transitionCommands = new ArrayList<>();

        for (int index = 0; index < commands.size(); index++) {
            transitionCommands.
                    add(
                            toTransitionCommand(
                                    transitionId,
                                    transitionStepId,
                                    index + 1,
                                    commands.get(index)
                            )
                    );
        }

        return transitionCommands;
    }

    /**
     * Uses the command text as its own template, for commands that have no separate template.
     */
    public static TransitionCommand toTransitionCommand(
            Long transitionId,
            Long transitionStepId,
            long commandId,
            String command) {

        return toTransitionCommand(transitionId, transitionStepId, commandId, command, command);
    }

    /**
     * Each built command gets a new last-execution record with only its step id and command id
     * set. These are the same keys the command itself carries.
     */
    public static TransitionCommand toTransitionCommand(
            Long transitionId,
            Long transitionStepId,
            long commandId,
            String command,
            String commandTemplate) {

        return TransitionCommand.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId)
                .transitionId(transitionId)
                .command(command)
                .commandTemplate(commandTemplate)
                .lastTransitionCommandExecution(toLastTransitionCommandExecution(transitionStepId, commandId))
                .build();
    }

    /**
     * Builds the same record from a composite command key, reading only its step id and command
     * id.
     */
    public static LastTransitionCommandExecution toLastTransitionCommandExecution(TransitionCommandPK id) {
        return toLastTransitionCommandExecution(id.getTransitionStepId(), id.getCommandId());
    }

    public static LastTransitionCommandExecution toLastTransitionCommandExecution(Long transitionStepId, long commandId) {
        return LastTransitionCommandExecution.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId)
                .build();
    }

    /**
     * Maps each type to a view in list order. The list must be non-null.
     */
    public static List<TransitionTypeView> toTransitionTypeViews(List<TransitionType> transitionTypes) {
        return transitionTypes.stream()
                .map(TransitionMapper::toTransitionTypeView).collect(Collectors.toList());
    }

    /**
     * Copies the id, the texts, both colours and the icon one to one.
     */
    private static TransitionTypeView toTransitionTypeView(TransitionType transitionType) {
        return TransitionTypeView.builder()
                .id(transitionType.getId())
                .name(transitionType.getName())
                .description(transitionType.getDescription())
                .bgColor(transitionType.getBgColor())
                .fontColor(transitionType.getFontColor())
                .svgIcon(transitionType.getSvgIcon())
                .build();
    }

    /**
     * Maps each var to a view in list order. The list must be non-null.
     */
    public static List<TransitionVarView> toTransitionVarViews(List<TransitionVar> transitionVars) {
        return transitionVars.stream()
                .map(TransitionMapper::toTransitionVarView).collect(Collectors.toList());
    }

    public static TransitionVarView toTransitionVarView(TransitionVar transitionVar) {
        // The stored value is converted once to its real typed value. The same object is then set
        // as both value and defaultValue, so every view starts with the two equal.
        Object value = TransitionVarUtils.getRealValue(transitionVar.getValue());
        // Field type, size and editability all come from the var's UI field type, which must be
        // non-null.
        return TransitionVarView.builder()
                .transitionId(transitionVar.getTransitionId())
                .group(transitionVar.getGroupName())
                .name(transitionVar.getName())
                .value(value)
                .defaultValue(value)
                .serviceName(transitionVar.getServiceName())
                .fieldType(transitionVar.getUiFieldType().getFieldType())
                .size(transitionVar.getUiFieldType().getSize())
                .editable(transitionVar.getUiFieldType().getEditable())
                .build();
    }
}
