/*
 * Turns an action type into one or more Action beans, runs them in order inside a transaction and
 * gathers the steps they modify. Implementations are looked up from the Spring context by class on
 * every call. Steps can redirect the outcome by throwing: a skip exception re-runs the whole
 * request as COMPLETE and a fail exception re-runs it as FAIL, each through the same dispatch.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.master.commons.transitions.steps.SkipTransitionStepException;
import com.wellerix.migration.cma.master.core.transitions.actions.impl.CompleteActionImpl;
import com.wellerix.migration.cma.master.core.transitions.actions.impl.FailActionImpl;
import com.wellerix.migration.cma.master.core.transitions.actions.impl.ReadyActionImpl;
import com.wellerix.migration.cma.master.core.transitions.actions.impl.RestartActionImpl;
import com.wellerix.migration.cma.master.core.transitions.actions.impl.StartActionImpl;
import com.wellerix.migration.cma.master.core.transitions.actions.impl.StopActionImpl;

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
public class TransitionActionExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionActionExecutor.class);

    /**
     * Used only to fetch action implementations by class at call time.
     */
    private final ApplicationContext applicationContext;

    public TransitionActionExecutor(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Transactional entry point; the recursive retries below are plain self-calls, so they run in
     * this same transaction.
     */
    @Transactional
    public List<TransitionStep> performAction(ExecutionActionType action, Long transitionId, Long transitionStepId) {
        return performActionInternal(action, transitionId, transitionStepId);
    }

    private List<TransitionStep> performActionInternal(ExecutionActionType action, Long transitionId, Long transitionStepId) {
        List<Class<? extends Action>> actionClazzList;
        // A null action would throw here before any action runs.
        switch (action) {
            case START:
                actionClazzList = Collections.singletonList(StartActionImpl.class);
                break;
            case STOP:
                actionClazzList = Collections.singletonList(StopActionImpl.class);
                break;
            case RESTART:
                actionClazzList = Collections.singletonList(RestartActionImpl.class);
                break;
            case COMPLETE:
                // COMPLETE runs CompleteActionImpl and then ReadyActionImpl, and the result joins
                // both lists in that order; if complete changes 1 step and ready changes 2, 3
                // steps are returned.
                actionClazzList = Arrays.asList(CompleteActionImpl.class, ReadyActionImpl.class);
                break;
            case READY:
                actionClazzList = Collections.singletonList(ReadyActionImpl.class);
                break;
            case FAIL:
                actionClazzList = Collections.singletonList(FailActionImpl.class);
                break;
            default:
                // Reached for any enum value without a case here; nothing has run yet.
                throw new IllegalTransitionActionException(action);
        }
        try {
            // Steps gathered before an exception are dropped, because the catch branches return
            // only the retry's own list.
            List<TransitionStep> modifiedSteps = new ArrayList<>();
            for (Class<? extends Action> actionClass : actionClazzList) {
                List<TransitionStep> transitionSteps = performAction(actionClass, transitionId, transitionStepId);
                modifiedSteps.addAll(transitionSteps);
            }
            return modifiedSteps;
        }
        catch (SkipTransitionStepException e) {
            LOGGER.info(e.getMessage());
            // A skipped step is treated as finished, so it goes through COMPLETE followed by READY
            // for the same step id.
            return performActionInternal(ExecutionActionType.COMPLETE, transitionId, transitionStepId);
        }
        catch (FailTransitionStepException e) {
            LOGGER.info(e.getMessage());
            // The retry as FAIL still catches these exceptions, so a FAIL implementation that
            // throws again is re-dispatched once more.
            return performActionInternal(ExecutionActionType.FAIL, transitionId, transitionStepId);
        }
    }

    private <T extends Action> List<TransitionStep> performAction(Class<T> actionClass, Long transitionId, Long transitionStepId) {
        T action = getAction(actionClass);
        return action.performAction(transitionId, transitionStepId);
    }

    /**
     * Each implementation class must resolve to a single bean of that type, or the lookup throws.
     */
    private <T extends Action> T getAction(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
