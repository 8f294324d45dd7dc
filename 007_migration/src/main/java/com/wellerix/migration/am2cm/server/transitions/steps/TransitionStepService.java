/*
 * Builds, reads and changes a transition's steps. Creation first prunes the definition tree to the
 * services present in the cluster, then saves it top-down, so each child can record its parent's
 * generated id. Reads check that a step belongs to the requested transition. Tag updates rebuild
 * each command's `--tags` argument from the default and extra tags. Server actions are looked up
 * by class name in the Spring context and run in list order.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionStepDefinition;
import com.wellerix.migration.am2cm.server.transitions.server_actions.ServerAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionStepService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionStepService.class);

    /**
     * The `*` also accepts the empty string, so "" clears the extra tags.
     */
    private static final Pattern ANSIBLE_TAGS_PATTERN = Pattern.compile("[a-zA-Z0-9\\-,_]*");

    private final TransitionStepRepository transitionStepRepository;

    private final ApplicationContext applicationContext;

    public TransitionStepService(TransitionStepRepository transitionStepRepository,
                                 ApplicationContext applicationContext) {
        this.transitionStepRepository = transitionStepRepository;
        this.applicationContext = applicationContext;
    }

    @Transactional
    public List<TransitionStep> createTransitionSteps(List<TransitionStepDefinition> steps, Transition transition,
                                                      Set<String> clusterServices) {
        // Top-level steps get a null parent.
        return createTransitionStepsInternal(filterTransitionStepByClusterServices(steps, clusterServices), transition, null);
    }

    /**
     * Builds new definition objects instead of changing the input. A definition is kept when its
     * service is blank or listed, and the same filter is applied to its children.
     */
    private List<TransitionStepDefinition> filterTransitionStepByClusterServices(List<TransitionStepDefinition> transitionStepDefinitions,
                                                                                 Set<String> clusterServices) {
        List<TransitionStepDefinition> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(transitionStepDefinitions)) {
            return result;
        }
        for (TransitionStepDefinition transitionStepDefinition : transitionStepDefinitions) {
            if (StringUtils.isBlank(transitionStepDefinition.getService()) ||
                    clusterServices.contains(StringUtils.upperCase(transitionStepDefinition.getService()))) {
                List<TransitionStepDefinition> steps = filterTransitionStepByClusterServices(transitionStepDefinition.getSteps(), clusterServices);
                // Drop groups whose children were all filtered out
                if (!CollectionUtils.isEmpty(transitionStepDefinition.getSteps()) && CollectionUtils.isEmpty(steps)) {
                    continue;
                }
                // Copies the definition with only the filtered children replaced.
                result.add(TransitionStepDefinition.builder()
                        .name(transitionStepDefinition.getName())
                        .service(transitionStepDefinition.getService())
                        .execution(transitionStepDefinition.getExecution())
                        .type(transitionStepDefinition.getType())
                        .doc(transitionStepDefinition.getDoc())
                        .ansibleTags(transitionStepDefinition.getAnsibleTags())
                        .commands(transitionStepDefinition.getCommands())
                        .serverActions(transitionStepDefinition.getServerActions())
                        .steps(steps)
                        .build());
            }
        }
        return result;
    }

    private List<TransitionStep> createTransitionStepsInternal(List<TransitionStepDefinition> steps, Transition transition, TransitionStep parentStep) {
        List<TransitionStep> transitionSteps = new ArrayList<>();
        if (CollectionUtils.isEmpty(steps)) {
            return transitionSteps;
        }
        for (TransitionStepDefinition transitionStepDefinition : steps) {
            // saveAndFlush makes the IDENTITY id exist now. The child steps and commands built
            // below read `transitionStep.getId()`.
            TransitionStep transitionStep = transitionStepRepository.saveAndFlush(
                    TransitionStep.builder().transitionId(transition.getId())
                    .parentStepId(parentStep != null ? parentStep.getId() : null)
                    .name(transitionStepDefinition.getName())
                    .type(transitionStepDefinition.getType() != null ? TransitionStepType.valueOf(transitionStepDefinition.getType().toUpperCase()) : null)
                    .execution(transitionStepDefinition.getExecution() != null ? TransitionStepExecution.valueOf(transitionStepDefinition.getExecution().toUpperCase()) : TransitionStepExecution.NONE)
                            .defaultAnsibleTags(String.join(",", Optional.ofNullable(transitionStepDefinition.getAnsibleTags())
                                    .orElse(Collections.emptyList())))
                    .serverActions(transitionStepDefinition.getServerActions())
                    .doc(transitionStepDefinition.getDoc())
                    .state(TransitionStepState.NONE)
                    .build());
            if (!CollectionUtils.isEmpty(transitionStepDefinition.getSteps())) {
                // The recursion passes this saved step as parent, so children are saved after it.
                transitionStep.setSteps(createTransitionStepsInternal(transitionStepDefinition.getSteps(), transition, transitionStep));
            }
            if (!CollectionUtils.isEmpty(transitionStepDefinition.getCommands())) {
                // Commands get both the transition id and this step's id.
                transitionStep.setCommands(TransitionMapper.toTransitionCommands(transition.getId(), transitionStep.getId(),
                        transitionStepDefinition.getCommands()));
            }
            transitionSteps.add(transitionStep);
        }

        return transitionSteps;
    }

    public List<TransitionStep> getTransitionSteps(Long transitionId) {
        return transitionStepRepository.findAllByTransitionIdOrderById(transitionId);
    }

    @Transactional
    public TransitionStep getTransitionStep(Long transitionId, Long transitionStepId) {
        TransitionStep transitionStep = transitionStepRepository.findById(transitionStepId)
                .orElseThrow(() -> new TransitionStepNotFoundException(transitionStepId));
        // A step from another transition is reported as missing, using the message with both ids.
        if (!Objects.equals(transitionStep.getTransitionId(), transitionId)) {
            throw new TransitionStepNotFoundException(transitionStepId, transitionId);
        }
        return transitionStep;
    }

    @Transactional
    public List<TransitionStep> getExecutableTransitionSteps(Long transitionId, Long transitionStepId) {
        TransitionStep transitionStep = getTransitionStep(transitionId, transitionStepId);
        // A group gives back only its direct children. A step without children gives back itself.
        if (!CollectionUtils.isEmpty(transitionStep.getSteps())) {
            return transitionStep.getSteps();
        }
        return Collections.singletonList(transitionStep);
    }

    @Transactional
    public void performServerActions(Long transitionId, Long transitionStepId) {
        try {
            TransitionStep transitionStep = getTransitionStep(transitionId, transitionStepId);
            // Each name is loaded with `Class.forName` and the bean is looked up by that type.
            // Only class-loading, casting and bean lookup failures are wrapped in ApiException.
            // Exceptions thrown by an action itself pass through unchanged.
            for (String s : transitionStep.getServerActions()) {
                Class<?> aClass = Class.forName(s);
                Object bean = applicationContext.getBean(aClass);
                ServerAction serverAction = (ServerAction) bean;
                serverAction.performServerAction(transitionId, transitionStepId);
            }
        } catch (ClassNotFoundException | ClassCastException | BeansException e) {
            throw new ApiException("An error occurred while performing server actions", e);
        }
    }

    @Transactional
    public TransitionStep updateTransitionStepAnsibleTags(Long transitionId, Long transitionStepId, String extraAnsibleTags) {
        // A step of another transition becomes empty here, so it fails with the single-id message.
        Optional<TransitionStep> transitionStep = transitionStepRepository.findById(transitionStepId)
                .filter(step -> Objects.equals(step.getTransitionId(), transitionId));
        if (transitionStep.isPresent()) {
            TransitionStep ts = transitionStep.get();
            // Null skips the check and is stored as null.
            if (extraAnsibleTags != null && !ANSIBLE_TAGS_PATTERN.matcher(extraAnsibleTags).matches()) {
                throw new IllegalArgumentException("Ansible tags may only contain letters, digits, '-', '_' and ','");
            }
            ts.setAdditionalAnsibleTags(extraAnsibleTags);
            String newTags;
            // Defaults "a,b" with extra "c" give "a,b,c". Null or "" leaves only the defaults.
            if (extraAnsibleTags != null && !extraAnsibleTags.equals("")) {
                newTags = String.format("%s,%s", ts.getDefaultAnsibleTags(), extraAnsibleTags);
            } else {
                newTags = ts.getDefaultAnsibleTags();
            }
            // Replace the --tags argument of each command with the combined tags
            ts.getCommands().forEach(transitionCommand -> {
                // The pattern needs a space on both sides of the tags value. Because of the greedy
                // first group, the last such `--tags` occurrence is the one changed. For example
                // "run --tags a,b -v" becomes prefix "run" and suffix "-v", giving "run --tags
                // a,b,c -v". A command that ends with its tags and has no trailing space is left
                // unchanged.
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
            // This is the same managed instance that was just saved.
            return transitionStep.get();
        }
        throw new TransitionStepNotFoundException(transitionStepId);
    }

}
