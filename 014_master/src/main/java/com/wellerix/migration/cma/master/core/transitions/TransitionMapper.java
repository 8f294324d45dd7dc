/*
 * Static conversions between transition persistence entities and the view objects handed to
 * callers, plus builders for new transitions and their commands. Step views collect each command's
 * latest execution and merge its output and error text and files in command order. Command lists
 * are rebuilt from plain command strings, reusing stored commands whose step and position match.
 * Variable and user-setting views either mask values, when the caller asks and masking is enabled
 * globally, or resolve credential references to their secret keys through the given
 * CredentialProvider.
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
     * Private constructor: the class holds only static methods and is not instantiated.
     */
    private TransitionMapper() {
    }

    /**
     * Copies plan id, latest version number, type and the source and target server and cluster ids
     * onto a new transition, which starts with regenerationNeeded set to false; no id is set here.
     */
    public static Transition toTransition(final Plan plan, final String name, final String description) {
        return Transition.builder()
                .name(name)
                .planId(plan.getId())
                .planVersionNo(plan.getLatestVersionNo())
                .type(plan.getType())
                .sourceServerId(plan.getSourceServerId())
                .sourceClusterId(plan.getSourceClusterId())
                .targetServerId(plan.getTargetServerId())
                .targetClusterId(plan.getTargetClusterId())
                .regenerationNeeded(false)
                .build();
    }

    /**
     * Keeps the collection's iteration order; each element goes through toTransitionStepView.
     */
    public static List<ExecutionStepView> toTransitionStepViews(final Collection<TransitionStep> transitionSteps) {
        return transitionSteps.stream().map(TransitionMapper::toTransitionStepView).collect(Collectors.toList());
    }

    public static ExecutionStepView toTransitionStepView(final TransitionStep transitionStep) {
        // A null command set counts as empty. Sorting by commandId lines up commands, outputs and
        // errors by position, e.g. ids 3, 1, 2 become 1, 2, 3.
        final List<TransitionCommand> transitionCommands = Optional.ofNullable(transitionStep.getCommands())
                .orElse(Collections.emptySet()).stream()
                .sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
                .collect(Collectors.toList());

        // For each command the transition-level execution is preferred over the cluster-level one.
        // Commands with no last-execution record, or with a record where neither is filled,
        // contribute nothing, so this list can be shorter than the command list.
        final List<CommandExecution> commandExecutions = transitionCommands.stream()
                .map(TransitionCommand::getLastTransitionCommandExecution)
                .filter(Objects::nonNull)
                .map(lastTransitionCommandExecution -> {
                    if (lastTransitionCommandExecution.getTransitionCommandExecution() != null) {
                        return (CommandExecution) lastTransitionCommandExecution.getTransitionCommandExecution();
                    }

                    if (lastTransitionCommandExecution.getClusterCommandExecution() != null) {
                        return (CommandExecution) lastTransitionCommandExecution.getClusterCommandExecution();
                    }

                    return null;
                })
                .filter(Objects::nonNull)
                .toList();
        // Command texts come from every sorted command, including those never executed.
        final List<String> commands = transitionCommands.stream()
                .map(TransitionCommand::getCommand)
                .toList();

        // The merged output log is built once and used both as the outputLog field and as input
        // for parsing output items according to the step state.
        final String outputLog = TransitionUtils.concatOutputContents(commandExecutions);
        final List<ExecutionStepOutputItemView> outputItems =
                TransitionStepOutputService.getTransitionStepOutputItemViews(outputLog, transitionStep.getState());

        // type, execution and state are read with name() and must be non-null; lane is the only
        // enum allowed to be null, giving a null lane.
        return ExecutionStepView.builder()
                .id(transitionStep.getId())
                .executionId(transitionStep.getTransitionId())
                .name(transitionStep.getName())
                .serviceName(transitionStep.getServiceName())
                .type(transitionStep.getType().name())
                .execution(transitionStep.getExecution().name())
                .manualDescription(transitionStep.getManualDescription())
                .lane(transitionStep.getLane() != null ? transitionStep.getLane().name() : null)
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
     * A null step yields a placeholder view built from "N/A" instead of null, so callers always
     * receive a view.
     */
    public static CurrentStepView toCurrentStepView(final TransitionStep transitionStep) {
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
     * Builds the ordered command list of one step from command strings. Positions map to 1-based
     * command ids; a command in mergeWith whose key equals (transitionStepId, position) is reused,
     * otherwise a new one is built. Example: commands ["a", "b"] for step 7 with mergeWith holding
     * the command keyed (7, 1) give that stored command with text "a", then a new command with id
     * 2 and text "b". Stored commands beyond the list length are not returned, and a null commands
     * list yields an empty list.
     */
    public static List<TransitionCommand> toTransitionCommands(final Long transitionId,
                                                               final Long transitionStepId,
                                                               final String commandTypeId,
                                                               final List<String> commands,
                                                               final Set<TransitionCommand> mergeWith) {
        final List<TransitionCommand> transitionCommands = new ArrayList<>();
        // A null mergeWith counts as empty, so every command is then built new.
        final Set<TransitionCommand> existingCommands = Optional.ofNullable(mergeWith).orElse(Collections.emptySet());

        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                // Command ids start at 1, not 0, which is what the TransitionCommandPK lookup
                // below compares against.
                final long commandId = i + 1L;
                final TransitionCommand transitionCommand = existingCommands.stream()
                        .filter(existing -> existing.getId().equals(new TransitionCommandPK(transitionStepId, commandId)))
                        .findFirst()
                        .orElse(toTransitionCommand(transitionId, transitionStepId, commandId, commands.get(i), commandTypeId));

                // Reused commands get the new text but keep their stored template and last
                // execution; new commands already carry this text, so the call only changes reused
                // ones.
                transitionCommand.setCommand(commands.get(i));
                transitionCommands.add(transitionCommand);
            }
        }

        return transitionCommands;
    }

    /**
     * For a command without a separate template, the command text also serves as its template.
     */
    public static TransitionCommand toTransitionCommand(final Long transitionId,
                                                        final Long transitionStepId,
                                                        final long commandId,
                                                        final String command,
                                                        final String commandTypeId) {
        return toTransitionCommand(transitionId, transitionStepId, commandId, command, command, commandTypeId);
    }

    /**
     * Each new command gets a last-execution record with only its step and command ids set,
     * sharing the command's key.
     */
    public static TransitionCommand toTransitionCommand(final Long transitionId,
                                                        final Long transitionStepId,
                                                        final long commandId,
                                                        final String command,
                                                        final String commandTemplate,
                                                        final String commandTypeId) {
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
     * Overload that unpacks the composite key into step id and command id.
     */
    public static LastTransitionCommandExecution toLastTransitionCommandExecution(final TransitionCommandPK id) {
        return toLastTransitionCommandExecution(id.getTransitionStepId(), id.getCommandId());
    }

    public static LastTransitionCommandExecution toLastTransitionCommandExecution(final Long transitionStepId,
                                                                                  final long commandId) {
        return LastTransitionCommandExecution.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId)
                .build();
    }

    /**
     * Maps each type in list order, copying its display attributes unchanged.
     */
    public static List<TransitionTypeView> toTransitionTypeViews(final List<TransitionType> transitionTypes) {
        return transitionTypes.stream().map(TransitionMapper::toTransitionTypeView).collect(Collectors.toList());
    }

    private static TransitionTypeView toTransitionTypeView(final TransitionType transitionType) {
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
     * Maps variables in list order, applying the same masking flag to all of them.
     */
    public static List<ExecutionVarView> toTransitionVarViews(final CredentialProvider credentialProvider,
                                                           final List<TransitionVar> transitionVars,
                                                           final boolean withValueMasking) {
        return transitionVars.stream()
                .map(transitionVar -> toTransitionVarView(credentialProvider, transitionVar, withValueMasking))
                .collect(Collectors.toList());
    }

    public static ExecutionVarView toTransitionVarView(final CredentialProvider credentialProvider,
                                                    final TransitionVar transitionVar,
                                                    final boolean withValueMasking) {
        final Object value;
        // Masking needs both the caller's flag and DataMaskingUtils reporting it enabled; a
        // variable without a value then stays null rather than being masked.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            if (transitionVar.getValue() == null) {
                value = null;
            } else {
                value = DataMaskingUtils.maskVarValue(transitionVar);
            }
        } else {
            // A missing value is replaced by an empty value object, so the credential check and
            // getRealValue below work on a non-null object.
            TransitionVarValue transitionVarValue = Optional.ofNullable(transitionVar.getValue())
                .orElse(TransitionVarValue.builder().build());

            /**
             * Credential check needed if we have a credential reference instead of a password
            **/
            String varValue = transitionVarValue.getVarValue();
            // When the stored text is a credential reference, it is swapped for the credential's
            // secret key while the original variable type is kept; if the credential cannot be
            // found, the reference text stays as the value.
            if (varValue != null && credentialProvider.isCredentialValue(varValue)) {
                Credential realVarCredential = credentialProvider.getRealVarCredentialFromValue(varValue);
                if (realVarCredential != null) {
                    transitionVarValue = TransitionVarValue.builder().
                        varValue(realVarCredential.getSecretKey()).
                        varType(transitionVarValue.getVarType()).
                        build();
                }
            }
            // getRealValue turns the possibly substituted value object into the value the view
            // carries.
            value = TransitionVarUtils.getRealValue(transitionVarValue);
        }

        // value and defaultValue receive the same object; the UI field type must be non-null
        // because its type, size and editability are read directly.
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
     * Overload that always asks for masking.
     */
    public static List<ExecutionUserSettingView> toExecutionUserSettingViews(final CredentialProvider credentialProvider,
                                                                          final Collection<TransitionUserSetting> userSettings) {
        return toExecutionUserSettingViews(credentialProvider, userSettings, true);
    }

    /**
     * Keeps the collection's iteration order, with one masking flag for every setting.
     */
    public static List<ExecutionUserSettingView> toExecutionUserSettingViews(final CredentialProvider credentialProvider,
                                                                          final Collection<TransitionUserSetting> userSettings,
                                                                          final boolean withValueMasking) {
        return userSettings.stream()
                .map(userSetting -> toExecutionUserSettingView(credentialProvider, userSetting, withValueMasking))
                .collect(Collectors.toList());
    }

    public static ExecutionUserSettingView toExecutionUserSettingView(final CredentialProvider credentialProvider,
                                                                  final TransitionUserSetting transitionUserSetting,
                                                                  final boolean withValueMasking) {

        String value;
        // As with variables, masking needs both the caller's flag and the global setting; the
        // masked text comes from DataMaskingUtils.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            value = DataMaskingUtils.maskUserSettingValue(transitionUserSetting);
        } else {
            value = transitionUserSetting.getSettingValue();

            // A credential reference resolves to the credential's secret key. Unlike variables, a
            // missing credential does not keep the reference: an error is logged with the setting
            // id and the value becomes null.
            if (credentialProvider.isCredentialValue(value)) {
                value = Optional
                        .ofNullable(credentialProvider.getRealUserSettingCredentialFromValue(value))
                        .map(Credential::getSecretKey)
                        .orElseGet(() -> {
                            LOGGER.error("Failed to get the value of the TransitionUserSetting(id: {}) because the credential assigned to is missing!",
                                    transitionUserSetting.getId());
                            return null;
                        });
            }
        }

        // The setting definition supplies every display attribute and must be non-null.
        final TransitionUserSettingDef transitionUserSettingDef = transitionUserSetting.getTransitionUserSettingDef();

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
     * Maps actions in iteration order into the unmodifiable list that Stream.toList returns.
     */
    public static List<ExecutionActionView> toExecutionActionViews(final Collection<TransitionAction> actions) {
        return actions.stream().map(TransitionMapper::toExecutionActionView).toList();
    }

    /**
     * The action enum is exposed by name and must be non-null; step id, creator and creation time
     * are copied as stored.
     */
    public static ExecutionActionView toExecutionActionView(final TransitionAction action) {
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
