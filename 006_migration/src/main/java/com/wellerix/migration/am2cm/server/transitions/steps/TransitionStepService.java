/*
 * Builds, reads, updates and copies the persisted steps of a transition. createTransitionSteps
 * first prunes the definition tree by evaluating each when expression and user-setting switch
 * against one expression context. It then saves the remaining tree top-down, so every child step
 * and command can reference its parent's generated id. Lookups check that a step belongs to the
 * requested transition, and server actions are resolved as Spring beans by class name and run in
 * list order. Tag updates rewrite the --tags argument inside each step command, and cloning
 * repeats the top-down save for a new transition with every state reset to NONE.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionStepDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSectionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepType;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.transitions.server_actions.ServerAction;
import com.wellerix.migration.cma.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.commons.transitions.steps.SkipTransitionStepException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionStepService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionStepService.class);
    /**
     * Used with matches(), so the whole string must consist of letters, digits, '-', '_' and ','.
     * For example, "install,debug_1" passes and "install debug" fails.
     */
    private static final Pattern ANSIBLE_TAGS_PATTERN = Pattern.compile("[a-zA-Z0-9\\-,_]+");

    private final TransitionStepRepository transitionStepRepository;
    /**
     * Used to look up server action beans by their class.
     */
    private final ApplicationContext applicationContext;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;

    public TransitionStepService(TransitionStepRepository transitionStepRepository, ApplicationContext applicationContext,
                                 ExpressionEvaluatorService expressionEvaluatorService, ExpressionContextFactory expressionContextFactory) {
        this.transitionStepRepository = transitionStepRepository;
        this.applicationContext = applicationContext;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
    }

    @Transactional
    public List<TransitionStep> createTransitionSteps(List<TransitionStepDefinition> steps, TransitionSectionPK transitionSectionId, List<TargetUserSetting> userSettings) {
        // One expression context is created per call and shared by the filtering of the whole
        // tree. The saved top-level steps get no parent.
        return createTransitionStepsInternal(filterTransitionStepByClusterServices(steps, expressionContextFactory.create(), userSettings), transitionSectionId, null);
    }
    /**
     * Returns a filtered copy of the definition tree. A definition is dropped when its when
     * expression evaluates to Boolean.FALSE; any other result, null included, keeps it. A
     * definition that names a user-setting switch is also dropped unless a setting with that key
     * has a value that parseBoolean accepts as true, so "TRUE" keeps it and "yes" drops it.
     */
    private List<TransitionStepDefinition> filterTransitionStepByClusterServices(List<TransitionStepDefinition> transitionStepDefinitions,
                                                                                 ExpressionContext expressionContext,
                                                                                 List<TargetUserSetting> userSettings) {
        List<TransitionStepDefinition> result = new ArrayList<>();

        if (CollectionUtils.isEmpty(transitionStepDefinitions)) {
            return result;
        }

        for (TransitionStepDefinition transitionStepDefinition : transitionStepDefinitions) {
            String whenExpr = transitionStepDefinition.getWhen();
            if (StringUtils.isNotBlank(whenExpr)) {
                if (Objects.equals(Boolean.FALSE, expressionEvaluatorService.evaluate(whenExpr, expressionContext))) {
                    continue;
                }
            }

            if (!StringUtils.isBlank(transitionStepDefinition.getUserSettingEnabler())) {
                TargetUserSetting userSetting = userSettings.stream().filter(usersetting -> transitionStepDefinition.getUserSettingEnabler().equals(usersetting.getSettingKey())).findAny().orElse(null);
                if (userSetting == null || !Boolean.parseBoolean(userSetting.getSettingValue())) {
                    continue;
                }
            }

            // Children are filtered first. A group whose children were all dropped is dropped too,
            // while a definition that never had children is kept.
            List<TransitionStepDefinition> steps = filterTransitionStepByClusterServices(transitionStepDefinition.getSteps(), expressionContext, userSettings);
            if (!CollectionUtils.isEmpty(transitionStepDefinition.getSteps()) && CollectionUtils.isEmpty(steps)) {
                continue;
            }

            // The copy carries the manual description with its text expressions evaluated. The
            // when expression and the user-setting key are not set on it, because they have
            // already been applied.
            result.add(TransitionStepDefinition.builder()
                    .name(transitionStepDefinition.getName())
                    .service(transitionStepDefinition.getService())
                    .execution(transitionStepDefinition.getExecution())
                    .manualDescription(expressionEvaluatorService.evaluateText(expressionContext, transitionStepDefinition.getManualDescription()))
                    .type(transitionStepDefinition.getType())
                    .doc(transitionStepDefinition.getDoc())
                    .ansibleTags(transitionStepDefinition.getAnsibleTags())
                    .commands(transitionStepDefinition.getCommands())
                    .serverActions(transitionStepDefinition.getServerActions())
                    .steps(steps)
                    .build());


        }
        return result;
    }

    /**
     * Saves definitions depth-first. Each step is flushed right away, so its generated id exists
     * before its sub-steps store it as parentStepId and its commands are built with it.
     */
    private List<TransitionStep> createTransitionStepsInternal(List<TransitionStepDefinition> steps, TransitionSectionPK transitionSectionId, TransitionStep parentStep) {
        List<TransitionStep> transitionSteps = new ArrayList<>();

        if (CollectionUtils.isEmpty(steps)) {
            return transitionSteps;
        }

        for (TransitionStepDefinition transitionStepDefinition : steps) {
            // create step
            TransitionStep transitionStep = transitionStepRepository.saveAndFlush(TransitionStep.builder()
                    .transitionId(transitionSectionId.getTransitionId())
                    .parentStepId(parentStep != null ? parentStep.getId() : null)
                    .name(transitionStepDefinition.getName())
                    .type(transitionStepDefinition.getType() != null ? TransitionStepType.valueOf(transitionStepDefinition.getType().toUpperCase()) : null)
                    .execution(getTransitionStepExecution(transitionStepDefinition))
                    .defaultAnsibleTags(String.join(",", Optional.ofNullable(transitionStepDefinition.getAnsibleTags()).orElse(Collections.emptyList())))
                    .serverActions(transitionStepDefinition.getServerActions())
                    .doc(transitionStepDefinition.getDoc())
                    .state(TransitionStepState.NONE)
                    .serviceName(transitionStepDefinition.getService())
                    .manualDescription(transitionStepDefinition.getManualDescription())
                    .build());

            // create sub-steps
            if (!CollectionUtils.isEmpty(transitionStepDefinition.getSteps())) {
                // Sub-steps are also attached to the returned step in memory, so callers get the
                // whole tree without reloading it.
                transitionStep.setSteps(createTransitionStepsInternal(transitionStepDefinition.getSteps(), transitionSectionId, transitionStep));
            }

            // create commands to step
            if (!CollectionUtils.isEmpty(transitionStepDefinition.getCommands())) {
                transitionStep.setCommands(TransitionMapper.toTransitionCommands(transitionSectionId.getTransitionId(), transitionStep.getId(), transitionStepDefinition.getCommands()));
            }

            transitionSteps.add(transitionStep);
        }

        return transitionSteps;
    }

    /**
     * A missing execution means NONE. A value that is an expression is evaluated first, and the
     * resulting text is upper-cased before valueOf, so "none" gives NONE and an unknown name
     * throws IllegalArgumentException.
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
        // An unknown id throws the one-id form of the exception. A step that exists but belongs to
        // another transition throws the two-id form, so a step is returned only for its own
        // transition.
        TransitionStep transitionStep = transitionStepRepository.findById(transitionStepId).orElseThrow(() -> new TransitionStepNotFoundException(transitionStepId));
        if (!Objects.equals(transitionStep.getTransitionId(), transitionId)) {
            throw new TransitionStepNotFoundException(transitionStepId, transitionId);
        }
        return transitionStep;
    }

    @Transactional
    public List<TransitionStep> getExecutableTransitionSteps(Long transitionId, Long transitionStepId) {
        // A group step runs as its direct sub-steps, in stored list order, and a step without
        // sub-steps runs as itself. Deeper levels are not flattened here.
        TransitionStep transitionStep = getTransitionStep(transitionId, transitionStepId);

        if (!CollectionUtils.isEmpty(transitionStep.getSteps())) {
            return transitionStep.getSteps();
        } else {
            return Collections.singletonList(transitionStep);
        }
    }

    /**
     * noRollbackFor lets the transaction commit, rather than roll back, when an action throws a
     * skip or fail signal.
     */
    @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
    public void performPostServerActions(Long transitionId, Long transitionStepId) {
        performServerActions(transitionId, transitionStepId, ServerAction.ServerActionType.POST_ACTION);
    }

    @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
    public void performPreServerActions(Long transitionId, Long transitionStepId) {
        performServerActions(transitionId, transitionStepId, ServerAction.ServerActionType.PRE_ACTION);
    }

    @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
    public void performServerActions(Long transitionId, Long transitionStepId, ServerAction.ServerActionType serverActionType) {
        try {
            // Each stored class name is loaded and its Spring bean is fetched by type. Actions of
            // the other type are passed over, and the rest run in list order.
            for (String s : getTransitionStep(transitionId, transitionStepId).getServerActions()) {
                Class<?> aClass = Class.forName(s);
                Object bean = applicationContext.getBean(aClass);
                ServerAction serverAction = (ServerAction) bean;
                if (serverAction.getServerActionType() != serverActionType) {
                    continue;
                }
                serverAction.performServerAction(transitionId, transitionStepId);
            }
        } catch (SkipTransitionStepException | FailTransitionStepException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("An error occurred while performing server actions!", e);
            throw new FailTransitionStepException(transitionId, transitionStepId, e);
        }
    }

    @Transactional
    public TransitionStep updateTransitionStepAnsibleTags(Long transitionId, Long transitionStepId, String extraAnsibleTags) {
        // Tags are checked before the lookup, so bad input throws IllegalArgumentException even
        // for an unknown step. Null or empty input is allowed and clears the extras.
        if (extraAnsibleTags != null && !extraAnsibleTags.isEmpty() && !ANSIBLE_TAGS_PATTERN.matcher(extraAnsibleTags).matches()) {
            throw new IllegalArgumentException("Ansible tags may only contain letters, digits, '-', '_' and ','");
        }
        Optional<TransitionStep> transitionStep = transitionStepRepository.findById(transitionStepId)
                .filter(step -> Objects.equals(step.getTransitionId(), transitionId));
        // An unknown id, or a step of another transition, throws TransitionStepNotFoundException.
        if (transitionStep.isPresent()) {
            TransitionStep ts = transitionStep.get();
            ts.setAdditionalAnsibleTags(extraAnsibleTags);

            String newTags;

            if (extraAnsibleTags != null && !extraAnsibleTags.isEmpty()) {
                // Tags are rebuilt from the defaults on every call, so earlier extras do not pile
                // up. For example, defaults "install,config" with extras "debug" give
                // "install,config,debug".
                newTags = String.format("%s,%s", ts.getDefaultAnsibleTags(), extraAnsibleTags);
            } else {
                newTags = ts.getDefaultAnsibleTags();
            }

            ts.getCommands().forEach(transitionCommand -> {
                // Only commands containing " --tags <list> " with a space on both sides are
                // rewritten. Because the first group is greedy, the last such occurrence is the
                // one replaced. For example, "play.yml --tags install -i hosts" becomes "play.yml
                // --tags install,debug -i hosts". A command that ends in its tag list has no
                // trailing space and is left unchanged.
                Pattern pattern = Pattern.compile("(.*)( --tags ([a-zA-Z0-9\\-,_]+) )(.*)");
                Matcher matcher = pattern.matcher(transitionCommand.getCommand());
                if (matcher.matches()) {
                    String prefix = matcher.group(1);
                    String suffix = matcher.group(4);
                    String command = String.format("%s --tags %s %s", prefix, newTags, suffix);
                    transitionCommand.setCommand(command);
                }
            });
            transitionStepRepository.save(ts);
            // Returns the same instance that was just changed and saved.
            return transitionStep.get();
        }
        throw new TransitionStepNotFoundException(transitionStepId);
    }

    @Transactional
    public List<TransitionStep> cloneTransitionSteps(Long oldTransitionId, Long newTransitionId) {
        // Cloning starts from the steps that have no parent; sub-steps are reached through each
        // step's steps list.
        List<TransitionStep> steps = transitionStepRepository.findAllByTransitionIdAndParentStepIsNull(oldTransitionId);
        return cloneTransitionSteps(steps, newTransitionId, null);
    }

    /**
     * Each clone is flushed to get its id, which its commands then use as their step id and its
     * sub-steps use as their parent id. Commands are rebuilt through TransitionMapper from each
     * original's command id and template, not from its current command text.
     */
    private List<TransitionStep> cloneTransitionSteps(List<TransitionStep> transitionSteps, Long newTransitionId, Long newParentStepId) {
        List<TransitionStep> clonedSteps = new ArrayList<>();
        for (TransitionStep transitionStep : transitionSteps) {
            TransitionStep clonedStep = transitionStepRepository.saveAndFlush(cloneTransitionStep(transitionStep, newTransitionId, newParentStepId));
            clonedStep.setCommands(
                    transitionStep.getCommands().stream()
                            .map(transitionCommand -> TransitionMapper.toTransitionCommand(newTransitionId, clonedStep.getId(), transitionCommand.getCommandId(), transitionCommand.getCommandTemplate()))
                            .collect(Collectors.toList())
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

    private TransitionStep cloneTransitionStep(TransitionStep transitionStep, Long newTransitionId, Long newParentStepId) {
        // State is reset to NONE, and the server action names go into a new list, so the clone
        // does not share the original's list. Commands, sub-steps and additional tags are not set
        // here.
        return TransitionStep.builder()
                .transitionId(newTransitionId)
                .parentStepId(newParentStepId)
                .name(transitionStep.getName())
                .type(transitionStep.getType())
                .execution(transitionStep.getExecution())
                .defaultAnsibleTags(transitionStep.getDefaultAnsibleTags())
                .serverActions(new ArrayList<>(transitionStep.getServerActions()))
                .doc(transitionStep.getDoc())
                .state(TransitionStepState.NONE)
                .serviceName(transitionStep.getServiceName())
                .manualDescription(transitionStep.getManualDescription())
                .build();
    }


}
