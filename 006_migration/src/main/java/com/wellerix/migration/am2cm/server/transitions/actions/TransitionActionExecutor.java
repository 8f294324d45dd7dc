/*
 * Turns an action type into one or more Action beans looked up from the Spring context and runs
 * them in order within one transaction, collecting every step they modify. COMPLETE runs the
 * complete implementation and then the ready one, so finishing a step is followed in the same call
 * by the ready action. If an implementation throws the skip exception, the whole call is rerun as
 * COMPLETE; the fail exception reruns it as FAIL. Both reruns reenter the public method, so steps
 * collected before the exception are not part of the returned list.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.actions.impl.CompleteActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.FailActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.ReadyActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.RestartActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.StartActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.StopActionImpl;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.commons.transitions.steps.SkipTransitionStepException;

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
  private final ApplicationContext applicationContext;

  public TransitionActionExecutor(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  /**
   * Performs a transition step action.
   *
   * @param action the action type
   * @param transitionId the id of the transition
   * @param transitionStepId the id of the transition step to perform the action on
   * @return a list of modified transition steps
   */
  @Transactional
  public List<TransitionStep> performAction(TransitionActionType action, Long transitionId, Long transitionStepId) {
    // Implementations run in list order, and each class must resolve to a single bean in the
    // application context.
    List<Class<? extends Action>> actionClazzList;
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
        actionClazzList = Arrays.asList(CompleteActionImpl.class, ReadyActionImpl.class);
        break;
      case READY:
        actionClazzList = Collections.singletonList(ReadyActionImpl.class);
        break;
      case FAIL:
        actionClazzList = Collections.singletonList(FailActionImpl.class);
        break;
      default:
        throw new IllegalTransitionActionException(action);
    }
    // Steps from each implementation are appended, so for COMPLETE the list holds the complete
    // action's steps followed by the ready action's.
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

  private <T extends Action> List<TransitionStep> performAction(Class<T> actionClass, Long transitionId, Long transitionStepId) {
    T action = getAction(actionClass);
    return action.performAction(transitionId, transitionStepId);
  }

  /**
   * Beans are fetched on each call rather than injected, so action implementations are resolved by
   * class at run time.
   */
  private <T extends Action> T getAction(Class<T> clazz) {
    return applicationContext.getBean(clazz);
  }
}
