/*
 * Maps a transition action type to one or more Action beans looked up from the Spring application
 * context. It runs them in order inside one transaction and joins the steps each one returns.
 * COMPLETE runs the complete action and then the ready action, so both run in the same
 * transaction.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.actions.impl.CompleteActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.FailActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.ReadyActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.RestartActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.StartActionImpl;
import com.wellerix.migration.am2cm.server.transitions.actions.impl.StopActionImpl;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * Executes an action. For examples STOP, START, READY etc.
 *
 */
@Component
public class TransitionActionExecutor 
{
  private final ApplicationContext applicationContext;

  public TransitionActionExecutor(ApplicationContext applicationContext)
  {
    this.applicationContext = applicationContext; 
  }

  @Transactional
  public List<TransitionStep> performAction(TransitionActionType action, Long transitionId, Long transitionStepId)
  {
	  List<Class<? extends Action>> actionClazzList;

	  switch (action)
	  {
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
		  // Order matters here: the ready action runs after the complete action and sees its
		  // changes, and its steps follow the complete action's steps in the result.
		  actionClazzList = Arrays.asList(CompleteActionImpl.class, ReadyActionImpl.class);
		  break;
	  case READY: 
		  actionClazzList = Collections.singletonList(ReadyActionImpl.class);
		  break;
	  case FAIL: 
		  actionClazzList = Collections.singletonList(FailActionImpl.class);
		  break;
	  default: 
		  // Reached for any enum constant that has no case above.
		  throw new IllegalTransitionActionException(action);
	  }

	  // Each action's returned list is flattened into one list in action order; an empty list from
	  // an action adds nothing.
	  return actionClazzList.stream()
			  .map(actionClass -> performAction(actionClass, transitionId, transitionStepId))
			  .flatMap(Collection::stream)
			  .collect(Collectors.toList())
			  ;
  }

  private<T extends Action> List<TransitionStep> performAction(Class<T> actionClass, Long transitionId, Long transitionStepId)
  {
	  T action = getAction(actionClass);

	  return action.performAction(transitionId, transitionStepId);
  }

  private <T extends Action> T getAction(Class<T> clazz) 
  {
	  // Beans are fetched on each call rather than injected, so each Action class must resolve to
	  // exactly one bean or getBean fails.
	  return applicationContext.getBean(clazz);
  }

}
