/*
 * Maps an action type to one or more Action beans from the Spring context, runs them in order
 * inside one transaction, and collects every step they return. COMPLETE runs the complete action
 * and then the ready action, and their results are joined in that order. If an action throws a
 * skip-step exception, the whole request runs again as COMPLETE for the same transition and step.
 * A fail-step exception makes it run again as FAIL.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.commons.transitions.steps.SkipTransitionStepException;
import com.wellerix.migration.cma.core.transitions.actions.impl.CompleteActionImpl;
import com.wellerix.migration.cma.core.transitions.actions.impl.FailActionImpl;
import com.wellerix.migration.cma.core.transitions.actions.impl.ReadyActionImpl;
import com.wellerix.migration.cma.core.transitions.actions.impl.RestartActionImpl;
import com.wellerix.migration.cma.core.transitions.actions.impl.StartActionImpl;
import com.wellerix.migration.cma.core.transitions.actions.impl.StopActionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class TransitionActionExecutor  {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionActionExecutor.class);
    private final ApplicationContext applicationContext;

    public TransitionActionExecutor(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Transactional
    public List<TransitionStep> performAction(TransitionActionType action, Long transitionId, Long transitionStepId) {
        List<Class<? extends Action>> actionClazzList;
        // Any action type not listed here raises the unknown-action exception. A null action fails
        // at the switch with a NullPointerException before any bean is looked up.
        switch (action) {
            case START -> actionClazzList = Collections.singletonList(StartActionImpl.class);
            case STOP -> actionClazzList = Collections.singletonList(StopActionImpl.class);
            case RESTART -> actionClazzList = Collections.singletonList(RestartActionImpl.class);
            case COMPLETE -> actionClazzList = Arrays.asList(CompleteActionImpl.class,
                    ReadyActionImpl.class);
            case READY -> actionClazzList = Collections.singletonList(ReadyActionImpl.class);
            case FAIL -> actionClazzList = Collections.singletonList(FailActionImpl.class);
            default -> throw new IllegalTransitionActionException(action);
        }
        try {
            List<TransitionStep> modifiedSteps = new ArrayList<>();
            for (Class<? extends Action> actionClass : actionClazzList) {
                List<TransitionStep> transitionSteps = performAction(actionClass, transitionId, transitionStepId);
                modifiedSteps.addAll(transitionSteps);
            }
            return modifiedSteps;
        } catch (SkipTransitionStepException e) {
            LOGGER.info(e.getMessage());
            return performAction(TransitionActionType.COMPLETE, transitionId, transitionStepId);
        } catch (FailTransitionStepException e) {
            LOGGER.info(e.getMessage());
            return performAction(TransitionActionType.FAIL, transitionId, transitionStepId);
        }
    }

    /**
     * Resolves the bean from the application context on every call instead of keeping references,
     * then delegates with the same transition and step ids.
     */
    private <T extends Action> List<TransitionStep> performAction(Class<T> actionClass, Long transitionId, Long transitionStepId) {
        T action = getAction(actionClass);
        return action.performAction(transitionId, transitionStepId);
    }

    private <T extends Action> T getAction(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

}
