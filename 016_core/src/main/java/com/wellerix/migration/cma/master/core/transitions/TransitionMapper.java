/*
 * Converts transition entities into the views handed to callers, and builds new transitions and
 * their commands from a plan. All methods are static and keep no state, and each list variant maps
 * every element through its single-item counterpart. Step views collect command output through
 * TransitionUtils and TransitionStepOutputService. Variable and user-setting views either mask
 * values through DataMaskingUtils or replace credential references, through the given
 * CredentialProvider, with the credential's secret key.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.core.transitions.actions.ExecutionActionView;
import com.wellerix.migration.cma.master.core.transitions.settings.ExecutionUserSettingView;
import com.wellerix.migration.cma.master.core.transitions.steps.CurrentStepView;
import com.wellerix.migration.cma.master.core.transitions.steps.ExecutionStepOutputItemView;
import com.wellerix.migration.cma.master.core.transitions.steps.ExecutionStepView;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepOutputService;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeView;
import com.wellerix.migration.cma.master.core.transitions.vars.ExecutionVarView;
import com.wellerix.migration.cma.master.core.transitions.vars.TransitionVarUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionMapper.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private TransitionMapper() {
    }

    /**
     * Copies the source, target and type from the plan and pins the plan's latest version number,
     * so later edits to the plan do not change this transition. The transition starts with
     * regenerationNeeded set to false.
     */
    public static Transition toTransition(Plan plan, String name, String description) {
        return Transition.builder()
                .name(name)
                .description(description)
                .planId(plan.getId())
                .planVersionNo(plan.getLatestVersionNo())
                .type(plan.getType())
                .sourceServerId(plan.getSourceServerId())
                .sourceClusterId(plan.getSourceClusterId())
                .targetServerId(plan.getTargetServerId())
                .targetClusterId(plan.getTargetClusterId())
                .regenerationNeeded(Boolean.FALSE)
                .build();
    }

    public static List<ExecutionStepView> toTransitionStepViews(Collection<TransitionStep> transitionSteps) {
        return transitionSteps.stream()
                .map(TransitionMapper::toTransitionStepView)
                .collect(Collectors.toList());
    }

    /**
     * A null command set is treated as empty. The step's type, execution mode and state must be
     * non-null because name() is called on them; lane is the only enum checked for null. The
     * commands list keeps one entry per command, but the execution-derived fields cover only
     * commands that have an execution, so the two can differ in length.
     */
    public static ExecutionStepView toTransitionStepView(TransitionStep transitionStep) {
        // sort by command id, not the set (which is not ordered necessarily),
        // so will be consistent
        List<TransitionCommand> transitionCommands = Optional
                .ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet()).stream()
                .sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
                .collect(Collectors.toList());

        // For each command, a transition-level execution wins over a cluster-level one. Commands
        // with no last-execution record, or with a record holding neither execution, are dropped
        // here.
        List<CommandExecution> commandExecutions = transitionCommands.stream()
                .map(TransitionCommand::getLastTransitionCommandExecution)
                .filter(Objects::nonNull)
                .map(lastTransitionCommandExecution -> {
                    // Example: a record holding both a transition execution and a cluster
                    // execution yields only the transition execution.
                    if (lastTransitionCommandExecution.getTransitionCommandExecution() != null) {
                        return lastTransitionCommandExecution.getTransitionCommandExecution();
                    }

                    if (lastTransitionCommandExecution.getClusterCommandExecution() != null) {
                        return lastTransitionCommandExecution.getClusterCommandExecution();
                    }

                    return null;
                })
                .filter(Objects::nonNull)
                .toList();

        // Kept in the same commandId order as the executions above, so the output pieces follow
        // command order.
        List<String> commands = transitionCommands.stream()
                        .map(TransitionCommand::getCommand)
                        .toList();

        // Computed once and reused for both outputLog and the parsed outputItems, so the two
        // always describe the same text.
        String outputLog = TransitionUtils.concatOutputContents(commandExecutions);
        List<ExecutionStepOutputItemView> outputItems = TransitionStepOutputService
                .getTransitionStepOutputItemViews(outputLog, transitionStep.getState());
        return ExecutionStepView.builder()
                .id(transitionStep.getId())
                .executionId(transitionStep.getTransitionId())
                .name(transitionStep.getName())
                .serviceName(transitionStep.getServiceName())
                .type(transitionStep.getType().name())
                .execution(transitionStep.getExecution().name())
                .manualDescription(transitionStep.getManualDescription())
                .lane((transitionStep.getLane() != null) ? transitionStep.getLane().name() : null)
                .doc(transitionStep.getDoc())
                .parentStepId(transitionStep.getParentStepId())
                .defaultAnsibleTags(transitionStep.getDefaultAnsibleTags())
                .additionalAnsibleTags(transitionStep.getAdditionalAnsibleTags())
                .ansibleForkNum(transitionStep.getAnsibleForkNum())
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
     * A null step yields a placeholder view named "N/A" instead of failing, so callers can pass
     * the result of TransitionUtils.getCurrentStep directly when no step is current.
     */
    public static CurrentStepView toCurrentStepView(TransitionStep transitionStep) {
        if (transitionStep == null) {
            return new CurrentStepView("N/A");
        }

        return CurrentStepView.builder()
                .id(transitionStep.getId())
                .name(transitionStep.getName())
                .state(transitionStep.getState())
                .build();
    }

    /**
     * When merge is requested, the command with the same id will be updated.
     */
    public static List<TransitionCommand> toTransitionCommands(Long transitionId, Long transitionStepId, String commandTypeId,
                                                               List<String> commands, Set<TransitionCommand> mergeWith) {
        // Command ids are 1-based positions in the list: the first command gets id 1. A null
        // command list yields an empty result.
        List<TransitionCommand> transitionCommands = new ArrayList<>();
        // A null merge set acts as empty, so every command is newly built.
        mergeWith = Optional.ofNullable(mergeWith).orElse(Collections.emptySet());
        if (commands != null) {
            for (int i = 0; i < commands.size(); ++i) {
                long commandId = i + 1L;
                // An existing command matches on the composite key (step id, position). Example:
                // with commands ["a","b"] and a merge set holding key (step, 2), position 1 gets a
                // new command and position 2 reuses the existing object. Because orElse is an
                // argument, the new command is built even when a match is found, and is then
                // discarded.
                TransitionCommand transitionCommand = mergeWith.stream()
                        .filter(w -> w.getId().equals(new TransitionCommandPK(transitionStepId, commandId)))
                        .findFirst()
                        .orElse(toTransitionCommand(transitionId, transitionStepId, commandId, commands.get(i), commandTypeId));
                // Reused commands get the new text but keep their existing template and execution
                // record; new commands already carry this text as both command and template.
                transitionCommand.setCommand(commands.get(i));
                transitionCommands.add(transitionCommand);
            }
        }
        return transitionCommands;
    }

    public static TransitionCommand toTransitionCommand(Long transitionId, Long transitionStepId, long commandId,
                                                        String command, String commandTypeId) {
        // The template starts equal to the command text.
        return toTransitionCommand(transitionId, transitionStepId, commandId, command, command, commandTypeId);
    }

    /**
     * Each new command gets an empty last-execution record keyed by the same step id and command
     * id, so it never has a null record.
     */
    public static TransitionCommand toTransitionCommand(Long transitionId, Long transitionStepId, long commandId, String command, String commandTemplate, String commandTypeId) {
        return TransitionCommand.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId)
                .transitionId(transitionId)
                .commandTypeId(commandTypeId)
                .command(command)
                .commandTemplate(commandTemplate)
                .lastTransitionCommandExecution(toLastTransitionCommandExecution(transitionStepId, commandId))
                .build();
    }

    /**
     * Takes only the step id and command id from the key; the transition id is not used.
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

    public static List<TransitionTypeView> toTransitionTypeViews(List<TransitionType> transitionTypes) {
        return transitionTypes.stream()
                .map(TransitionMapper::toTransitionTypeView)
                .collect(Collectors.toList());
    }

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
     * The masking flag applies to every variable in the list.
     */
    public static List<ExecutionVarView> toTransitionVarViews(
            final CredentialProvider credentialProvider, List<TransitionVar> transitionVars, boolean withValueMasking) {
        return transitionVars.stream()
                .map(transitionVar ->
                        TransitionMapper.toTransitionVarView(
                                credentialProvider, transitionVar, withValueMasking))
                .collect(Collectors.toList());
    }

    /**
     * The resolved value is written to both value and defaultValue. The variable's UI field type
     * must be non-null because three of its fields are read.
     */
    public static ExecutionVarView toTransitionVarView(
            CredentialProvider credentialProvider, TransitionVar transitionVar, boolean withValueMasking) {

        Object value;
        // Masking happens only when the caller asks for it and it is enabled globally; otherwise
        // the raw value is resolved and returned as is.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            // A missing value stays null rather than being turned into a masked placeholder.
            if (transitionVar.getValue() == null) {
                value = null;
            } else {
                value = DataMaskingUtils.maskVarValue(transitionVar);
            }
        } else {
            // A missing value becomes an empty TransitionVarValue, so the credential check below
            // is skipped and getRealValue still gets an object.
            TransitionVarValue transitionVarValue =
                    Optional.ofNullable(transitionVar.getValue()).orElse(TransitionVarValue.builder().build());

            String varValue = transitionVarValue.getVarValue();
            // A value recognised as a credential reference is replaced by that credential's secret
            // key, keeping the original var type so getRealValue converts it the same way.
            if (varValue != null && credentialProvider.isCredentialValue(varValue)) {
                Credential realVarCredential = credentialProvider
                        .getRealVarCredentialFromValue(varValue);

                // If the credential cannot be found, the reference string itself is passed on
                // unchanged.
                if (realVarCredential != null) {
                    transitionVarValue = TransitionVarValue.builder()
                            .varValue(realVarCredential.getSecretKey())
                            .varType(transitionVarValue.getVarType())
                            .build();
                }
            }

            value = TransitionVarUtils.getRealValue(transitionVarValue);
        }

        return ExecutionVarView.builder()
                .executionId(transitionVar.getTransitionId())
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

    /**
     * Masking is on by default in this variant.
     */
    public static List<ExecutionUserSettingView> toExecutionUserSettingViews(
            CredentialProvider credentialProvider,
            Collection<TransitionUserSetting> userSettings) {

        return toExecutionUserSettingViews(credentialProvider, userSettings, true);
    }

    public static List<ExecutionUserSettingView> toExecutionUserSettingViews(
            CredentialProvider credentialProvider,
            Collection<TransitionUserSetting> userSettings, boolean withValueMasking) {
        return userSettings.stream()
                .map(userSetting ->
                        TransitionMapper.toExecutionUserSettingView(credentialProvider, userSetting, withValueMasking))
                .collect(Collectors.toList());
    }

    public static ExecutionUserSettingView toExecutionUserSettingView(
            CredentialProvider credentialProvider,
            TransitionUserSetting transitionUserSetting, boolean withValueMasking) {
        String value;
        // Unlike variables, the masking helper is called even when the setting value is null.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            value = DataMaskingUtils.maskUserSettingValue(transitionUserSetting);
        } else {
            value = transitionUserSetting.getSettingValue();

            // A credential reference is replaced by the credential's secret key. If the credential
            // is missing, the error is logged and the value becomes null, where a variable would
            // keep the reference string.
            if (credentialProvider.isCredentialValue(value)) {
                value = Optional.ofNullable(
                                credentialProvider
                                        .getRealUserSettingCredentialFromValue(value))
                        .map(Credential::getSecretKey)
                        .orElseGet(() -> {
                            LOGGER.error(
                                    "Failed to get the value of the TransitionUserSetting(id: {}) " +
                                    "because the credential assigned to is missing!",
                                    transitionUserSetting.getId());
                            return null;
                        });
            }
        }

        // The definition must be non-null, because every display field (visibility, order, label,
        // tooltip, size) is read from it.
        TransitionUserSettingDef transitionUserSettingDef = transitionUserSetting.getTransitionUserSettingDef();
        return ExecutionUserSettingView.builder()
                .executionId(transitionUserSetting.getTransitionId())
                .key(transitionUserSetting.getSettingKey())
                .value(value)
                .serviceName(transitionUserSetting.getServiceDisplayName())
                .visible(transitionUserSettingDef.isVisible())
                .editable(transitionUserSettingDef.isEditable())
                .orderNo(transitionUserSettingDef.getOrderNo())
                .groupNo(transitionUserSettingDef.getGroupNo())
                .label(transitionUserSettingDef.getLabel())
                .tooltip(transitionUserSettingDef.getTooltipMdText())
                .tooltipType(transitionUserSettingDef.getTooltipType())
                .displayType(transitionUserSettingDef.getDisplayType())
                .size(transitionUserSettingDef.getSize())
                .build();
    }

    /**
     * Returns an unmodifiable list, unlike the collect(toList()) variants above.
     */
    public static List<ExecutionActionView> toExecutionActionViews(Collection<TransitionAction> actions) {
        return actions
                .stream()
                .map(TransitionMapper::toExecutionActionView)
                .toList();
    }

    /**
     * The action must be non-null because its name is used as the view's action text.
     */
    public static ExecutionActionView toExecutionActionView(TransitionAction action) {
        return ExecutionActionView.builder()
                .id(action.getId())
                .executionId(action.getTransitionId())
                .transitionStepId(action.getTransitionStepId())
                .action(action.getAction().name())
                .creator(action.getCreator())
                .created(action.getCreated())
                .build();
    }

}
