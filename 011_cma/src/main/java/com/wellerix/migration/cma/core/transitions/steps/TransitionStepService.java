/*
 * Turns transition step definitions into persisted TransitionStep trees for one transition
 * section, keeps those trees in line with changed definitions, and drives step execution. Creation
 * and update first make a filtered copy of the definitions, dropping steps by their
 * when-expression and user-setting enabler. They then save each step, recurse into its children
 * with the saved step as parent, and attach its commands. The remaining methods pick the leaf
 * steps to run, perform pre, post and post-failed server actions, and rewrite the --tags and -f
 * options inside stored commands. They also start or cancel a command-executor job by publishing
 * application events, and copy a step tree into another transition.
 */
package com.wellerix.migration.cma.core.transitions.steps;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSectionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.quartz.CancelJob;
import com.wellerix.migration.cma.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.commons.quartz.StartJob;
import com.wellerix.migration.cma.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.commons.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.commons.transitions.steps.SkipTransitionStepException;
import com.wellerix.migration.cma.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.core.quartz.CommandExecutorJob;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;
import com.wellerix.migration.cma.core.transitions.commands.TransitionCommandService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionStepDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.quartz.JobDataMap;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionStepService {

    /**
     * Used with matches(), so the whole string must consist of letters, digits, '-', '_' and ','.
     * For example "install,debug" passes and "install debug" fails.
     */
    private static final Pattern ANSIBLE_TAGS_PATTERN = Pattern.compile("[a-zA-Z0-9\\-,_]+");

    private final TransitionStepRepository transitionStepRepository;
    private final ServerActionFactory serverActionFactory;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final TransitionCommandService transitionCommandService;

    /**
     * Home directory from the cma.home property, handed to the command-executor job through its
     * data map.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    public TransitionStepService(
            TransitionStepRepository transitionStepRepository,
            ServerActionFactory serverActionFactory,
            ExpressionEvaluatorService expressionEvaluatorService,
            ExpressionContextFactory expressionContextFactory,
            ApplicationEventPublisher applicationEventPublisher, TransitionCommandService transitionCommandService) {
        this.transitionStepRepository = transitionStepRepository;
        this.serverActionFactory = serverActionFactory;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionCommandService = transitionCommandService;
    }

    /**
     * One expression context is created and shared by the whole filtered tree. Top-level steps are
     * created with no parent.
     */
    @Transactional
    public List<TransitionStep> createTransitionSteps(
        List<TransitionStepDefinition> steps,
        TransitionSectionPK transitionSectionId,
        List<TransitionUserSetting> userSettings) {
        steps = filterTransitionStepByClusterServices(steps, expressionContextFactory.create(), userSettings);
        return createTransitionStepsInternal(steps, transitionSectionId, null);
    }

    /**
     * Applies the same filtering as creation, then reconciles the top level by step name with the
     * steps already stored for the section.
     */
    @Transactional
    public List<TransitionStep> updateTransitionSteps(
            List<TransitionStepDefinition> steps,
            TransitionSectionPK transitionSectionId,
            List<TransitionUserSetting> userSettings) {
        steps = filterTransitionStepByClusterServices(steps, expressionContextFactory.create(), userSettings);
        return updateTransitionStepsInternal(steps, transitionSectionId, null);
    }

    /**
     * Returns the entity as saved by the repository, not the argument.
     */
    @Transactional
    public TransitionStep updateTransitionStepState(TransitionStep transitionStep, TransitionStepState state) {
        transitionStep.setState(state);
        return transitionStepRepository.save(transitionStep);
    }

    /**
     * Builds new definition objects rather than changing the input, level by level through
     * recursion. Null or empty input gives an empty list.
     */
    private List<TransitionStepDefinition> filterTransitionStepByClusterServices(
        List<TransitionStepDefinition> transitionStepDefinitions,
        ExpressionContext expressionContext,
        List<TransitionUserSetting> userSettings) {
        List<TransitionStepDefinition> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(transitionStepDefinitions)) {
            return result;
        }

        for (TransitionStepDefinition transitionStepDefinition: transitionStepDefinitions) {
            String whenExpr = transitionStepDefinition.getWhen();
            // Only a result equal to Boolean.FALSE drops the step. True, null or any other value
            // keeps it.
            if (StringUtils.isNotBlank(whenExpr) &&
                Objects.equals(Boolean.FALSE, expressionEvaluatorService.evaluate(whenExpr, expressionContext))) {
                continue;
            }

            // A step with an enabler is kept only if a user setting with exactly that key exists
            // and its value parses as true. Boolean.parseBoolean accepts "true" in any case, so
            // "TRUE" keeps the step, while "yes" or a missing setting drops it.
            if (!StringUtils.isBlank(transitionStepDefinition.getUserSettingEnabler())) {
                TransitionUserSetting userSetting = userSettings
                    .stream()
                    .filter(usersetting -> transitionStepDefinition.getUserSettingEnabler().equals(usersetting.getSettingKey()))
                    .findAny()
                    .orElse(null);
                if (userSetting == null ||  !Boolean.parseBoolean(userSetting.getSettingValue())) {
                    continue;
                }
            }

            // Children are filtered with the same context and settings before the parent is
            // copied, so the next check can see whether any child survived.
            List<TransitionStepDefinition> steps =
                filterTransitionStepByClusterServices(transitionStepDefinition.getSteps(), expressionContext, userSettings);

            // A parent whose definition listed children, all of which were filtered out, is
            // dropped as well. A step that never had children is kept.
            if (!CollectionUtils.isEmpty(transitionStepDefinition.getSteps()) && CollectionUtils.isEmpty(steps)) {
                continue;
            }

            // A non-blank ANSIBLE_FORK_NUM user setting overrides the definition's fork number for
            // every step. A blank or absent setting falls back to the definition's value.
            String ansibleForkNum = getAnsibleForkNumUserSetting(userSettings);
            if (StringUtils.isBlank(ansibleForkNum)) {
                ansibleForkNum = transitionStepDefinition.getAnsibleForkNum();
            }


            // The copy carries the manual description already evaluated as text against the
            // context. The when-expression and user-setting enabler are not copied over.
            result.add(
                TransitionStepDefinition.builder()
                    .name(transitionStepDefinition.getName())
                    .service(transitionStepDefinition.getService())
                    .execution(transitionStepDefinition.getExecution())
                    .commandType(transitionStepDefinition.getCommandType())
                    .manualDescription(expressionEvaluatorService.evaluateText(expressionContext, transitionStepDefinition.getManualDescription()))
                    .type(transitionStepDefinition.getType())
                    .doc(transitionStepDefinition.getDoc())
                    .ansibleTags(transitionStepDefinition.getAnsibleTags())
                    .ansibleForkNum(ansibleForkNum)
                    .commands(transitionStepDefinition.getCommands())
                    .serverActions(transitionStepDefinition.getServerActions())
                    .steps(steps)
                    .build()
            );
        }
        return result;
    }

    /**
     * Takes the value of the first setting keyed by ANSIBLE_FORK_NUM, or "" when there is none,
     * which the caller treats as blank.
     */
    private String getAnsibleForkNumUserSetting(List<TransitionUserSetting> userSettings) {
        return userSettings
            .stream()
            .filter(userSetting -> Objects.equals(UserSettingKey.ANSIBLE_FORK_NUM.getValue(), userSetting.getSettingKey()))
            .map(TransitionUserSetting::getSettingValue)
            .findFirst()
            .orElse("");
    }

    /**
     * Each step is saved on its own first, so it has an id for its children's parentStepId and for
     * its commands. The whole level is then saved again and flushed, with children and commands
     * attached.
     */
    private List<TransitionStep> createTransitionStepsInternal(
        List<TransitionStepDefinition> steps,
        TransitionSectionPK transitionSectionId,
        TransitionStep parentStep) {

        List<TransitionStep> transitionSteps = new ArrayList<>();
        if (CollectionUtils.isEmpty(steps)) {
            return transitionSteps;
        }

        for (TransitionStepDefinition transitionStepDefinition: steps) {
            // The type string is upper-cased to the enum name, so "task" becomes TASK. A name with
            // no matching constant makes valueOf throw IllegalArgumentException.
            TransitionStep transitionStep = transitionStepRepository.save(
                TransitionStep.builder()
                    .transitionId(transitionSectionId.getTransitionId())
                    .transitionSectionId(transitionSectionId.getSectionId())
                    .parentStepId(parentStep != null ? parentStep.getId() : null)
                    .name(transitionStepDefinition.getName())
                    .type(transitionStepDefinition.getType() != null ?
                        TransitionStepType.valueOf(transitionStepDefinition.getType().toUpperCase()) : null)
                    .execution(getTransitionStepExecution(transitionStepDefinition))
                    .defaultAnsibleTags(String.join(",", Optional.ofNullable(transitionStepDefinition.getAnsibleTags()).orElse(Collections.emptyList())))
                    .ansibleForkNum(NumberUtils.isCreatable(transitionStepDefinition.getAnsibleForkNum()) ?
                        NumberUtils.toInt(transitionStepDefinition.getAnsibleForkNum()) : null)
                    .serverActions(transitionStepDefinition.getServerActions())
                    .doc(transitionStepDefinition.getDoc())
                    .state(TransitionStepState.NONE)
                    .serviceName(transitionStepDefinition.getService())
                    .manualDescription(transitionStepDefinition.getManualDescription())
                    .build()
            );

            // Recursion passes the just-saved step as parent so the children get its id.
            if (!CollectionUtils.isEmpty(transitionStepDefinition.getSteps())) {
                transitionStep.setSteps(
                    createTransitionStepsInternal(transitionStepDefinition.getSteps(), transitionSectionId, transitionStep)
                );
            }

            // Commands are built from the definition's command strings, with null as the last
            // argument because a new step has no stored commands. The update path passes the
            // step's current commands there instead.
            transitionStep.setCommands(
                new HashSet<>(TransitionMapper.toTransitionCommands(
                    transitionSectionId.getTransitionId(),
                    transitionStep.getId(),
                    transitionStepDefinition.getCommands(), null))
            );

            transitionSteps.add(transitionStep);
        }
        return transitionStepRepository.saveAllAndFlush(transitionSteps);
    }

    /**
     * Loads the stored siblings that share this transition, section and parent, keyed by name.
     * Names found in the definitions are updated, new names are created, and stored names absent
     * from the definitions are deleted. Stored sibling names must be unique, because
     * Collectors.toMap throws IllegalStateException on a duplicate key.
     */
    private List<TransitionStep> updateTransitionStepsInternal(
        List<TransitionStepDefinition> stepDefinitions,
        TransitionSectionPK transitionSectionId,
        TransitionStep parentStep) {
        // An empty level returns at once without loading or deleting anything. Because children
        // are only visited when the definition lists some, stored children of a step whose
        // definition now has none are left as they are.
        if (CollectionUtils.isEmpty(stepDefinitions)) {
            return Collections.emptyList();
        }
        Map<String, TransitionStep> existingTransitionSteps = transitionStepRepository.findAllByTransitionIdAndTransitionSectionIdAndParentStepId(transitionSectionId.getTransitionId(), transitionSectionId.getSectionId(), parentStep != null ? parentStep.getId() : null)
                .stream().collect(Collectors.toMap(TransitionStep::getName, item -> item));
        // Starts with every stored name. Each matched name is removed, and whatever remains after
        // the loop is deleted.
        List<String> stepNamesToDelete = new ArrayList<>(existingTransitionSteps.keySet());

        for (TransitionStepDefinition transitionStepDefinition : stepDefinitions) {
            String transitionStepName = transitionStepDefinition.getName();
            TransitionStep transitionStep = existingTransitionSteps.get(transitionStepName);
            if (transitionStep != null) {
                // Only steps still in NONE or READY_TO_GO take the definition's fields. Steps in
                // any other state keep their stored values, but are still kept, have their
                // children reconciled and their commands rebuilt. The name is never updated, since
                // it is the matching key.
                if (TransitionStepState.NONE.equals(transitionStep.getState()) || TransitionStepState.READY_TO_GO.equals(transitionStep.getState())) {
                    transitionStep.setType(transitionStepDefinition.getType() != null ?
                        TransitionStepType.valueOf(transitionStepDefinition.getType().toUpperCase()) : null);
                    transitionStep.setExecution(getTransitionStepExecution(transitionStepDefinition));
                    transitionStep.setDefaultAnsibleTags(String.join(",", Optional.ofNullable(transitionStepDefinition.getAnsibleTags()).orElse(Collections.emptyList())));
                    transitionStep.setAnsibleForkNum(NumberUtils.isCreatable(transitionStepDefinition.getAnsibleForkNum()) ?
                            NumberUtils.toInt(transitionStepDefinition.getAnsibleForkNum()) : null);
                    transitionStep.setServerActions(transitionStepDefinition.getServerActions());
                    transitionStep.setDoc(transitionStepDefinition.getDoc());
                    transitionStep.setServiceName(transitionStepDefinition.getService());
                    transitionStep.setManualDescription(transitionStepDefinition.getManualDescription());
                }
                stepNamesToDelete.remove(transitionStepName);
            } else {
                // A new step is saved at once so it has an id for its children and commands.
                transitionStep =
                        transitionStepRepository.save(
                                TransitionStep.builder()
                                        .transitionId(transitionSectionId.getTransitionId())
                                        .transitionSectionId(transitionSectionId.getSectionId())
                                        .parentStepId(parentStep != null ? parentStep.getId() : null)
                                        .name(transitionStepDefinition.getName())
                                        .type(transitionStepDefinition.getType() != null ?
                                                TransitionStepType.valueOf(transitionStepDefinition.getType().toUpperCase()) : null)
                                        .execution(getTransitionStepExecution(transitionStepDefinition))
                                                                                                    .defaultAnsibleTags(String.join(",", Optional.ofNullable(transitionStepDefinition.getAnsibleTags()).orElse(Collections.emptyList())))
                                        .ansibleForkNum(NumberUtils.isCreatable(transitionStepDefinition.getAnsibleForkNum()) ?
                                                NumberUtils.toInt(transitionStepDefinition.getAnsibleForkNum()) : null)
                                        .serverActions(transitionStepDefinition.getServerActions())
                                        .doc(transitionStepDefinition.getDoc())
                                        .state(TransitionStepState.NONE)
                                        .serviceName(transitionStepDefinition.getService())
                                                            .manualDescription(transitionStepDefinition.getManualDescription())
                                        .build());
                // Adding it to the map includes it in the final saveAllAndFlush.
                existingTransitionSteps.put(transitionStepName, transitionStep);
            }

            if (!CollectionUtils.isEmpty(transitionStepDefinition.getSteps())) {
                transitionStep.setSteps(
                        updateTransitionStepsInternal(transitionStepDefinition.getSteps(), transitionSectionId, transitionStep));
            }

            // Runs for every kept step whatever its state, passing its current commands to the
            // mapper.
            transitionStep.setCommands(new HashSet<>(TransitionMapper.toTransitionCommands(
                    transitionSectionId.getTransitionId(),
                    transitionStep.getId(),
                    transitionStepDefinition.getCommands(), transitionStep.getCommands()))
            );
        }

        // Removing each deleted step from the map keeps it out of the final save.
        stepNamesToDelete.forEach(stepName -> transitionStepRepository.delete(existingTransitionSteps.remove(stepName)));

        // The result follows the map's iteration order, not the order of the definitions.
        return transitionStepRepository.saveAllAndFlush(existingTransitionSteps.values());
    }

    /**
     * A null execution gives NONE. A value that ExpressionUtils treats as an expression is
     * evaluated and its toString used. The result is upper-cased to an enum name, so "auto"
     * becomes AUTO, and an unknown name makes valueOf throw IllegalArgumentException.
     */
    private TransitionStepExecution getTransitionStepExecution(TransitionStepDefinition transitionStepDefinition) {
        if (transitionStepDefinition.getExecution() == null) {
            return TransitionStepExecution.NONE;
        }

        String ret = transitionStepDefinition.getExecution();
        if (ExpressionUtils.isExpression(transitionStepDefinition.getExecution())) {
            ret = expressionEvaluatorService.evaluate(transitionStepDefinition.getExecution()).toString();
        }
        return TransitionStepExecution.valueOf(ret.toUpperCase());
    }

    public List<TransitionStep> getTransitionSteps(Long transitionId) {
        return transitionStepRepository.findAllByTransitionIdOrderById(transitionId);
    }

    @Transactional
    public TransitionStep getTransitionStep(Long transitionId, Long transitionStepId) {
        return getTransitionStepInternal(transitionId, transitionStepId);
    }

    /**
     * A step found by id but belonging to another transition is reported as not found, with both
     * ids in the exception.
     */
    private TransitionStep getTransitionStepInternal(Long transitionId, Long transitionStepId) {
        TransitionStep transitionStep = transitionStepRepository
            .findById(transitionStepId)
            .orElseThrow(() -> new TransitionStepNotFoundException(transitionStepId));
        if (!Objects.equals(transitionStep.getTransitionId(), transitionId)) {
            throw new TransitionStepNotFoundException(transitionStepId, transitionId);
        }
        return transitionStep;
    }

    /**
     * With no step id, the candidates are the top-level steps of the transition that are not
     * COMPLETED, in id order. Otherwise the only candidate is the given step. Each candidate is
     * then expanded into the leaf steps to run.
     */
    @Transactional
    public List<TransitionStep> getExecutableTransitionSteps(Long transitionId, Long transitionStepId) {
        List<TransitionStep> transitionSteps = new ArrayList<>();
        if (transitionStepId == null) {
            //Top level non completed steps..
            transitionSteps.addAll(
                    getTransitionSteps(transitionId)
                        .stream()
                        .filter(step -> step.getParentStepId() == null)
                        .filter(step -> step.getState() != TransitionStepState.COMPLETED)
                        .toList()
            );
        } else {
            transitionSteps.add(getTransitionStepInternal(transitionId, transitionStepId));
        }

        List<TransitionStep> result = new ArrayList<>();
        for (TransitionStep transitionStep: transitionSteps) {
            result.addAll(getExecutableTransitionSteps(transitionStep));
        }
        return result;
    }

    /**
     * A step with no children is itself the unit to run. For a parent, the leaves of its children
     * are collected in order, stopping at the first child whose execution is MANUAL. For example,
     * children A (auto), B (manual) and C (auto) yield only A's leaves. Children's states are not
     * checked here.
     */
    private List<TransitionStep> getExecutableTransitionSteps(final TransitionStep transitionStep) {
        if (CollectionUtils.isEmpty(transitionStep.getSteps())) {
            return Collections.singletonList(transitionStep);
        }
        List<TransitionStep> steps = new ArrayList<>();
        for (TransitionStep subStep: transitionStep.getSteps()) {
            if (subStep.getExecution() == TransitionStepExecution.MANUAL) {
                break;
            }

            steps.addAll(getExecutableTransitionSteps(subStep));
        }

        return steps;
    }

    /**
     * Skip and fail exceptions leave the surrounding transaction able to commit, so changes the
     * server actions made before throwing are kept.
     */
    @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
    public void performPostServerActions(Long transitionId, Long transitionStepId) {
        performServerActions(transitionId, transitionStepId, ServerActionType.POST_ACTION);
    }

    @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
    public void performPreServerActions(Long transitionId, Long transitionStepId) {
        performServerActions(transitionId, transitionStepId, ServerActionType.PRE_ACTION);
    }

    @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
    public void performPostFailedServerActions(Long transitionId, Long transitionStepId) {
        performServerActions(transitionId, transitionStepId, ServerActionType.POST_FAILED);
    }

    /**
     * A skip or fail exception is rethrown unchanged. Any other error, including a step that is
     * not found, is wrapped in a FailTransitionStepException carrying both ids.
     */
    private void performServerActions(Long transitionId, Long transitionStepId, ServerActionType serverActionType) {
        try {
            TransitionStep transitionStep = getTransitionStepInternal(transitionId, transitionStepId);
            List<TransitionServerAction> transitionServerActions =
                serverActionFactory.createTransitionServerActions(transitionStep.getServerActions(), serverActionType);
            for (TransitionServerAction transitionServerAction: transitionServerActions) {
                transitionServerAction.performServerAction(transitionId, transitionStepId);
            }
        } catch (SkipTransitionStepException | FailTransitionStepException e) {
            throw e;
        } catch (Exception e) {
            throw new FailTransitionStepException(transitionId, transitionStepId, e);
        }
    }

    /**
     * Returns null when no step has that id. The step's transition is not checked here.
     */
    public TransitionStep updateTransitionStepAnsibleTags(Long transitionStepId, String extraAnsibleTags) {
        return transitionStepRepository.findById(transitionStepId)
            .map(step -> updateTransitionStepAnsibleTags(step, extraAnsibleTags))
            .orElse(null)
            ;
    }

    private TransitionStep updateTransitionStepAnsibleTags(TransitionStep transitionStep, String extraAnsibleTags) {
        // Blank extras are accepted and clear the additional tags. Non-blank extras must match the
        // tag pattern, otherwise an ApiException is thrown before anything changes.
        if (StringUtils.isNotBlank(extraAnsibleTags) && !ANSIBLE_TAGS_PATTERN.matcher(extraAnsibleTags).matches()) {
            throw new ApiException("Ansible tags may only contain letters, digits, '-', '_' and ','");
        }
        // Extras are kept apart from the default tags, so the defaults stay the base for every
        // rewrite.
        transitionStep.setAdditionalAnsibleTags(extraAnsibleTags);

        String newTags;
        if (StringUtils.isNotBlank(extraAnsibleTags)) {
            newTags = "%s,%s".formatted(transitionStep.getDefaultAnsibleTags(), extraAnsibleTags);
        } else {
            newTags = transitionStep.getDefaultAnsibleTags();
        }

        transitionStep.getCommands().forEach(transitionCommand -> {
            // Group 1 is everything before --tags, group 3 the tag list and group 4 the rest.
            // Group 1 is greedy, so the last --tags wins, and commands without one are left
            // unchanged. For example "ansible-playbook site.yml --tags install -v" with new tags
            // "install,debug" becomes "ansible-playbook site.yml --tags install,debug -v".
            Pattern pattern = Pattern.compile("(.*)(--tags\\s+([a-zA-Z0-9\\-,_]+)\\s*)(.*)");
            Matcher matcher = pattern.matcher(transitionCommand.getCommand());
            if (matcher.matches()) {
                String prefix = StringUtils.trim(matcher.group(1));
                String suffix = StringUtils.trim(matcher.group(4));
                String tagsString = "--tags %s".formatted(newTags);
                String command;
                if (StringUtils.isBlank(suffix)) {
                    command = "%s %s".formatted(prefix, tagsString);
                } else {
                    command = "%s %s %s".formatted(prefix, tagsString, suffix);
                }
                transitionCommand.setCommand(command);
            }
        });

        return transitionStepRepository.save(transitionStep);
    }

    @Transactional
    public TransitionStep updateTransitionStepAnsibleForkNum(Long transitionStepId, Integer forkNum) {
        return transitionStepRepository.findById(transitionStepId)
            .map(step -> updateTransitionStepAnsibleForkNum(step, forkNum))
            .orElse(null)
            ;
    }

    /**
     * Stores the fork number on the step and rewrites every command through the static helper
     * below.
     */
    private TransitionStep updateTransitionStepAnsibleForkNum(TransitionStep transitionStep, Integer forkNum) {
        transitionStep.setAnsibleForkNum(forkNum);
        transitionStep.getCommands().forEach(transitionCommand -> {
            transitionCommand.setCommand(updateAnsibleForkNum(transitionCommand, forkNum));
        });
        return transitionStepRepository.save(transitionStep);
    }

    private String updateAnsibleForkNum(TransitionCommand transitionCommand, Integer forkNum) {
        return updateAnsibleForkNum(transitionCommand.getCommand(), forkNum);
    }

    /**
     * Blank commands are returned unchanged. The command must start with "ansible-playbook" and
     * whitespace, and only an "-f N" placed directly after that is replaced. For example
     * "ansible-playbook -f 5 site.yml" with 10 becomes "ansible-playbook -f 10 site.yml". Commands
     * of any other shape are returned as they are.
     */
    public static String updateAnsibleForkNum(String command, Integer forkNum) {
        if (StringUtils.isBlank(command)) {
            return command;
        }

        Pattern pattern = Pattern.compile("(ansible-playbook\\s+)(-f\\s+\\d+)?(.*)");
        Matcher matcher = pattern.matcher(command);
        if (matcher.matches()) {
            String prefix = StringUtils.trim(matcher.group(1));
            String suffix = StringUtils.trim(matcher.group(3));
            // A null, zero or negative fork number removes the option, so "ansible-playbook -f 5
            // site.yml" with null becomes "ansible-playbook site.yml".
            String forkString = Optional.ofNullable(forkNum).orElse(0) > 0 ? "-f %d".formatted(forkNum) : null;
            return forkString == null ?
                    "%s %s"
                        .formatted(prefix, suffix) :
                    "%s %s %s"
                        .formatted(prefix, forkString, suffix);
        }

        return command;
    }

    @Transactional
    public TransitionStep updateTransitionStepAnsible(
            Long transitionId,
            Long transitionStepId,
            UpdateTransitionStepAnsibleRequest updateExecutionStepAnsibleRequest) {
        // Tags are rewritten first and the fork number second, on the same entity. The two touch
        // different options, so each keeps the other's change. A step that does not exist, or
        // belongs to another transition, is reported as not found.
        return Optional.of(getTransitionStepInternal(transitionId, transitionStepId))
            .map(step -> updateTransitionStepAnsibleTags(step, updateExecutionStepAnsibleRequest.getExtraAnsibleTags()))
            .map(step -> updateTransitionStepAnsibleForkNum(step, updateExecutionStepAnsibleRequest.getAnsibleForkNum()))
            .orElse(null)
            ;
    }

    /**
     * The job key is derived from the transition and step ids. The job itself is started by
     * whatever listener handles the published StartJob event.
     */
    public void startTransitionCommandExecutionJob(Long transitionId, Long transitionStepId) {
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put("cmaHomeDir", cmaHomeDir);
        jobDataMap.put("transitionId", transitionId);
        jobDataMap.put("transitionStepId", transitionStepId);

        JobDescriptor descriptor = JobDescriptor.builder()
                .commandExecutorJobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId))
                .jobDataMap(jobDataMap)
                .jobClass(CommandExecutorJob.class)
                .build();
        this.applicationEventPublisher.publishEvent(
                StartJob.builder()
                        .jobDescriptor(descriptor)
                        .source(this)
                        .build()
        );
    }

    /**
     * Uses the same key derivation as the start method, so it cancels the job started for the same
     * transition and step.
     */
    public void stopTransitionCommandExecutionJob(Long transitionId, Long transitionStepId) {
        this.applicationEventPublisher.publishEvent(
                CancelJob.builder()
                        .jobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId))
                        .source(this)
                        .build()
        );
    }


    /**
     * Copies only the trees rooted at top-level steps of the old transition, recursing into their
     * children.
     */
    @Transactional
    public List<TransitionStep> cloneTransitionSteps(Long oldTransitionId, Long newTransitionId) {
        List<TransitionStep> steps = transitionStepRepository.findAllByTransitionIdAndParentStepIsNull(oldTransitionId);
        return cloneTransitionSteps(steps, newTransitionId, null);
    }

    /**
     * Each clone is saved and flushed first, so its id is available for its commands and its
     * children's parent id. Commands are rebuilt from the original command id and template under
     * the new transition and step id.
     */
    private List<TransitionStep> cloneTransitionSteps(List<TransitionStep> transitionSteps, Long newTransitionId, Long newParentStepId) {
        List<TransitionStep> clonedSteps = new ArrayList<>();
        for (TransitionStep transitionStep : transitionSteps) {
            TransitionStep clonedStep = transitionStepRepository.saveAndFlush(cloneTransitionStep(transitionStep, newTransitionId, newParentStepId));
            clonedStep.setCommands(
                    transitionStep.getCommands().stream()
                            .map(transitionCommand -> TransitionMapper.toTransitionCommand(newTransitionId, clonedStep.getId(),
                                    transitionCommand.getCommandId(), transitionCommand.getCommandTemplate()))
                            .collect(Collectors.toSet())
            );
            if (!CollectionUtils.isEmpty(transitionStep.getSteps())) {
                clonedStep.setSteps(
                        cloneTransitionSteps(transitionStep.getSteps(), newTransitionId, clonedStep.getId())
                );
            }
            clonedSteps.add(clonedStep);
        }
        return clonedSteps;
    }

    /**
     * The clone starts in NONE state in the same section, and additional ansible tags are not
     * carried over. The original's serverActions must not be null, because new ArrayList<>(null)
     * throws.
     */
    private TransitionStep cloneTransitionStep(TransitionStep transitionStep, Long newTransitionId, Long newParentStepId) {
        return TransitionStep.builder()
                .transitionId(newTransitionId)
                .transitionSectionId(transitionStep.getTransitionSectionId())
                .parentStepId(newParentStepId)
                .name(transitionStep.getName())
                .type(transitionStep.getType())
                .execution(transitionStep.getExecution())
                .defaultAnsibleTags(transitionStep.getDefaultAnsibleTags())
                .ansibleForkNum(transitionStep.getAnsibleForkNum())
                .serverActions(new ArrayList<>(transitionStep.getServerActions()))
                .doc(transitionStep.getDoc())
                .state(TransitionStepState.NONE)
                .serviceName(transitionStep.getServiceName())
                .manualDescription(transitionStep.getManualDescription())
                .build();
    }
}
