/*
 * Converts between transition domain entities and the API view objects returned by the REST layer,
 * and builds new transition and command entities. A definition, a source and a target become a
 * fresh Transition. Transitions, steps, types, variables and user settings become views. Lists of
 * command strings become TransitionCommand entities, reusing any existing command with the same
 * key. Variable and user-setting values are either masked through DataMaskingUtils or, when they
 * hold a credential reference, replaced by that credential's secret key from the
 * CredentialProvider. Every method is static, and the logger is the only shared state.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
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
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.core.targets.TargetVersionService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingView;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepOutputItemView;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepOutputService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepView;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeView;
import com.wellerix.migration.cma.core.transitions.vars.TransitionVarUtils;
import com.wellerix.migration.cma.core.transitions.vars.TransitionVarView;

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
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private TransitionMapper() {
    }

    /**
     * Builds a transition with no id and no steps, taking its cluster types from the definition
     * and its server and cluster ids from the source and target. regenerationNeeded starts as
     * FALSE. The definition's type string is upper-cased and looked up with
     * TransitionTypes.valueOf, so "upgrade" resolves to the constant UPGRADE if one exists. An
     * unknown name throws IllegalArgumentException, and a null type leaves the type null.
     */
    public static Transition toTransition(TransitionDefinition transitionDefinition, Source source, Target target,
            String targetVersion, String sourceRuntimeVersion) {
        return Transition.builder()
                .name(transitionDefinition.getName())
                .type(transitionDefinition.getType() != null
                        ? TransitionTypes.valueOf(transitionDefinition.getType().toUpperCase()) : null)
                .sourceVersion(transitionDefinition.getSourceClusterType())
                .sourceServerId(source.getSourceServerId())
                .sourceClusterId(source.getSourceClusterId())
                .targetServerId(target.getTargetServerId())
                .targetClusterId(target.getTargetClusterId())
                .targetVersion(targetVersion)
                .sourceRuntimeVersion(sourceRuntimeVersion)
                .targetTypeId(transitionDefinition.getTargetClusterType())
                .regenerationNeeded(Boolean.FALSE)
                .build();
    }

    /**
     * Map a list of transition entities to api response (list of TransitionView objects).
     *
     * @param transitions list of transition entities
     * @return list of response objects: TransitionView
     */
    public static List<TransitionView> toTransitionView(Collection<Transition> transitions) {
        // A null collection yields an empty list instead of failing; each element goes through the
        // single-transition overload.
        return Optional.ofNullable(transitions).orElse(Collections.emptyList()).stream()
                .map(TransitionMapper::toTransitionView)
                .collect(Collectors.toList());
    }

    /**
     * Map a transition entity to an api response element (TransitionView object).
     *
     * @param transition transition entity
     * @return response object: TransitionView
     */
    public static TransitionView toTransitionView(Transition transition) {
        // The target version string is resolved through the TargetVersionService singleton. When
        // the lookup returns null, the raw string itself is shown, so an unknown version "x"
        // displays as "x".
        TargetVersion targetVersion =
                TargetVersionService.get().getTargetVersion(transition.getTargetVersion());
        String versionToDisplay =
                targetVersion != null ? targetVersion.getVersionToDisplay() : transition.getTargetVersion();
        // The current step comes from the step collection; when there is none, the view gets an
        // empty string rather than null.
        TransitionStep currentStep = TransitionUtils.getCurrentStep(transition.getSteps());
        // The builder reads through many associations (plugin source and target cluster
        // definitions, source and target servers, source, target, transition type, type). Each
        // must be non-null, or the mapping throws NullPointerException.
        return TransitionView.builder()
                .id(transition.getId())
                .name(transition.getName())
                .sourceVersion(transition.getTransitionPluginSourceClusterDef().getRuntimeName())
                .targetVersion(transition.getTargetVersion())
                .targetVersionToDisplay(versionToDisplay)
                .percent(transition.getPercent())
                .currentStep(currentStep == null ? "" : currentStep.getName())
                .status(TransitionUtils.getTransitionStatus(transition.getSteps()))
                .sourceServerId(transition.getSourceServerId())
                .sourceServerUrl(transition.getSourceServer().getServerUrl())
                .sourceClusterId(transition.getSourceClusterId())
                .sourceViewId(transition.getSource().getViewId())
                .targetServerId(transition.getTargetServerId())
                .targetServerUrl(transition.getTargetServer().getServerUrl())
                .targetClusterId(transition.getTargetClusterId())
                .targetViewId(transition.getTarget().getViewId())
                .bgColor(transition.getTransitionType().getBgColor())
                .fontColor(transition.getTransitionType().getFontColor())
                .transitionTypeId(transition.getType().name())
                .sourceServerName(transition.getTransitionPluginSourceClusterDef().getSourceType().getTypeClass()
                        .getServerName())
                .sourceServerSvgIcon(transition.getTransitionPluginSourceClusterDef().getSourceType().getTypeClass()
                        .getServerSvgIcon())
                .targetServerName(transition.getTransitionPluginTargetClusterDef().getTargetType().getServer().getName())
                .targetServerSvgIcon(
                        transition.getTransitionPluginTargetClusterDef().getTargetType().getServer().getSvgIcon())
                .regenerationNeeded(transition.getRegenerationNeeded())
                .build();
    }

    /**
     * Map a list of transition step entities to a list of TransitionStepView objects.
     *
     * @param transitionSteps a list of transition step entities
     * @return list of TransitionStepView objects
     */
    public static List<TransitionStepView> toTransitionStepViews(Collection<TransitionStep> transitionSteps) {
        // Unlike the transition list mapper, this one does not guard against null; the collection
        // must be non-null.
        return transitionSteps.stream()
                .map(TransitionMapper::toTransitionStepView)
                .collect(Collectors.toList());
    }

    /**
     * Map a transition step entity to an api response element (TransitionStepView object).
     *
     * @param transitionStep transition step with the latest status and command
     * @return response object: TransitionStepView
     */
    public static TransitionStepView toTransitionStepView(TransitionStep transitionStep) {
        // Commands are put in ascending commandId order, so the concatenated output and error
        // texts follow command numbering, not the Set's iteration order. A null command set is
        // treated as empty.
        List<TransitionCommand> transitionCommands =
                Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet()).stream()
                        .sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
                        .collect(Collectors.toList());
        // A command is skipped if it has no last-execution record, or if that record holds no
        // execution. This covers commands created by toTransitionCommand that have not run yet. As
        // a result, this list can be shorter than the command list.
        List<TransitionCommandExecution> commandExecutions = transitionCommands.stream()
                .map(TransitionCommand::getLastTransitionCommandExecution)
                .filter(Objects::nonNull)
                .map(LastTransitionCommandExecution::getCommandExecution)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // The command strings include every command, whether it has run or not, in the same sorted
        // order.
        List<String> commands = transitionCommands.stream()
                .map(TransitionCommand::getCommand)
                .collect(Collectors.toList());
        // The combined output log is computed once. It is used both as the raw log and, together
        // with the step state, to derive the structured output items.
        String outputLog = TransitionUtils.concatOutputContents(commandExecutions);
        List<TransitionStepOutputItemView> outputItems = TransitionStepOutputService.getTransitionStepOutputItemViews(
                outputLog,
                transitionStep.getState());
        // The step's type, execution and state are read with name(), so all three must be
        // non-null.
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
     * Produces one command per input string, with ids numbered from 1 by position. If an entry in
     * mergeWith has the matching (stepId, commandId) key, that entity is reused, keeping its
     * template and last execution. Otherwise a new one is built. A null command list gives an
     * empty result, and a null mergeWith counts as empty.
     */
    public static List<TransitionCommand> toTransitionCommands(Long transitionId, Long transitionStepId,
            List<String> commands, Set<TransitionCommand> mergeWith) {
        List<TransitionCommand> transitionCommands = new ArrayList<>();
        mergeWith = Optional.ofNullable(mergeWith).orElse(Collections.emptySet());
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                // The position is 0-based but command ids are 1-based: for ["a", "b"], "a" gets id
                // 1 and "b" gets id 2.
                long commandId = i + 1;
                // orElse evaluates its argument eagerly, so a new command is built even when a
                // match is found; in that case it is simply discarded.
                TransitionCommand transitionCommand = mergeWith.stream()
                        .filter(w -> w.getId().equals(new TransitionCommandPK(transitionStepId, commandId)))
                        .findFirst()
                        .orElse(toTransitionCommand(transitionId, transitionStepId, commandId, commands.get(i)));
                // A reused entity keeps its old text unless overwritten here; for a newly built
                // one this assigns the same value again.
                transitionCommand.setCommand(commands.get(i));
                transitionCommands.add(transitionCommand);
            }
        }
        return transitionCommands;
    }

    /**
     * With no separate template given, the command text also serves as its own template.
     */
    public static TransitionCommand toTransitionCommand(Long transitionId, Long transitionStepId, long commandId,
            String command) {
        return toTransitionCommand(transitionId, transitionStepId, commandId, command, command);
    }

    /**
     * Each new command carries a LastTransitionCommandExecution holding only the step id and
     * command id, with no execution attached. The step view filters such commands out of its
     * output.
     */
    public static TransitionCommand toTransitionCommand(Long transitionId, Long transitionStepId, long commandId,
            String command, String commandTemplate) {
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
     * Builds the same empty last-execution record, taking the step id and command id from the
     * composite key.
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
     * Maps each type one to one; the list must be non-null.
     */
    public static List<TransitionTypeView> toTransitionTypeViews(List<TransitionType> transitionTypes) {
        return transitionTypes.stream()
                .map(TransitionMapper::toTransitionTypeView)
                .collect(Collectors.toList());
    }

    /**
     * Copies only the display fields (id, name, description, colours, icon) into the view.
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
     * Maps each variable in order, passing the same provider and masking flag to every one.
     */
    public static List<TransitionVarView> toTransitionVarViews(CredentialProvider credentialProvider,
            List<TransitionVar> transitionVars,
            boolean withValueMasking) {
        return transitionVars.stream()
                .map(t -> toTransitionVarView(credentialProvider, t, withValueMasking))
                .collect(Collectors.toList());
    }

    /**
     * The shown value is derived in one of two ways. With masking requested and enabled, a masked
     * form is used. Otherwise the real value is used, with credential references resolved to their
     * secret key.
     */
    public static TransitionVarView toTransitionVarView(CredentialProvider credentialProvider,
            TransitionVar transitionVar, boolean withValueMasking) {
        Object value;
        // Masking applies only when the caller asks for it and DataMaskingUtils reports masking as
        // enabled. A variable with no value yields null rather than a masked placeholder.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            if (transitionVar.getValue() == null) {
                value = null;
            } else {
                value = DataMaskingUtils.maskVarValue(transitionVar);
            }
        } else {
            // A missing value becomes an empty TransitionVarValue, so the rest of the unmasked
            // path never sees null.
            TransitionVarValue transitionVarValue =
                    Optional.ofNullable(transitionVar.getValue()).orElse(TransitionVarValue.builder().build());
            String varValue = transitionVarValue.getVarValue();
            // When the stored string is a credential reference, it is swapped for the credential's
            // secret key and the original varType is kept. If the provider finds no credential,
            // the reference string itself stays as the value.
            if (varValue != null && credentialProvider.isCredentialValue(varValue)) {
                Credential realVarCredential =
                        credentialProvider.getRealVarCredentialFromValue(varValue);
                if (realVarCredential != null) {
                    transitionVarValue = TransitionVarValue.builder()
                            .varValue(realVarCredential.getSecretKey()).varType(transitionVarValue.getVarType()).build();
                }
            }
            // The final object comes from TransitionVarUtils.getRealValue, which uses both the
            // stored string and its type.
            value = TransitionVarUtils.getRealValue(transitionVarValue);
        }
        // The same resolved value fills both value and defaultValue. The UI field type must be
        // non-null, since three fields are read from it.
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

    /**
     * With no flag given, masking is requested by default.
     */
    public static List<TransitionUserSettingView> toTransitionUserSettingViews(
            CredentialProvider credentialProvider,
            Collection<TransitionUserSetting> userSettings) {
        return toTransitionUserSettingViews(credentialProvider, userSettings, true);
    }

    /**
     * Maps each setting in iteration order of the collection, which must be non-null.
     */
    public static List<TransitionUserSettingView> toTransitionUserSettingViews(CredentialProvider credentialProvider,
            Collection<TransitionUserSetting> userSettings, boolean withValueMasking) {
        return userSettings.stream()
                .map(us -> toTransitionUserSettingView(credentialProvider, us, withValueMasking))
                .collect(Collectors.toList());
    }

    public static TransitionUserSettingView toTransitionUserSettingView(CredentialProvider credentialProvider,
            TransitionUserSetting transitionUserSetting,
            boolean withValueMasking) {
        String value;
        // Masking applies only when requested and globally enabled; here the whole setting goes to
        // the masker even if its value is null.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            value = DataMaskingUtils.maskUserSettingValue(transitionUserSetting);
        } else {
            // Unmasked, the raw stored setting value is used unless it is a credential reference.
            value = transitionUserSetting.getSettingValue();
            if (credentialProvider.isCredentialValue(value)) {
                // get secretKey of the real user setting credential if it exists
                value = Optional.ofNullable(credentialProvider.getRealUserSettingCredentialFromValue(value))
                    .map(Credential::getSecretKey)
                    .orElseGet(() -> {
                        // Unlike variables, a reference whose credential cannot be found does not
                        // keep the reference string. An error naming the setting id is logged, and
                        // the view's value becomes null.
                        LOGGER.error("Failed to get the value of the TransitionUserSetting(id: {}) "
                            + "because the credential assigned to is missing!", transitionUserSetting.getId());
                        return null;
                    });
            }
        }

        // The setting definition supplies all the display metadata, so it must be non-null.
        TransitionUserSettingDef transitionUserSettingDef = transitionUserSetting.getTransitionUserSettingDef();
        return TransitionUserSettingView.builder()
                .transitionId(transitionUserSetting.getTransitionId())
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
}
