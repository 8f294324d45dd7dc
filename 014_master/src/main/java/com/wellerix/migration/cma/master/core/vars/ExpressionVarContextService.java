package com.wellerix.migration.cma.master.core.vars;

import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.commons.el.ExpressionContext;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;
import com.wellerix.migration.cma.master.commons.vars.ExpressionVar;
import com.wellerix.migration.cma.master.commons.vars.ExpressionVarContextProvider;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of ExpressionVarContextProvider that creates ExpressionVarContext objects
 * on the fly based on transition steps.
 */
@Service
@AllArgsConstructor
public class ExpressionVarContextService implements ExpressionVarContextProvider {

  private final TransitionStepService transitionStepService;

  private final ExpressionContextFactory expressionContextFactory;

  private final TransitionContextManager transitionContextManager;

  /**
   * Runs the lookup inside a transaction; the work is done by the shared internal method.
   */
  @Override
  @Transactional
  public List<ExpressionVarContext<?>> getExpressionVarContexts(Long executionId, List<String> variableNames) {

    return getExpressionVarContextsInternal(executionId, variableNames);
  }

  /**
   * Finds the first transition step of the given execution that is neither COMPLETED nor FAILED
   * and returns the expression variable contexts for the requested variable names.
   *
   * @param executionId the execution ID associated with the steps
   * @param variableNames the names of the variables whose contexts are requested
   * @return a list of expression variable contexts for the active transition step
   * @throws IllegalStateException if no active transition step exists for the execution ID
   */
  private List<ExpressionVarContext<?>> getExpressionVarContextsInternal(Long executionId, List<String> variableNames) {
    // Start from the execution ID, then:
    // 1. Get all transition steps
    // 2. Find the first one that is not COMPLETED or FAILED
    // 3. Load the transition context of this step
    // 4. Return a list of ExpressionVarContext based on this transition context

    return transitionStepService.getTransitionStepsByClusterCommandExecutionId(executionId)
        .stream()
        .filter(transitionStep ->
            transitionStep.getState() != TransitionStepState.COMPLETED &&
            transitionStep.getState() != TransitionStepState.FAILED)
        .findFirst()
        .map(step -> {
          // Keep this order: the step's transition is loaded into the context manager before the
          // expression context is created. The first matching step follows the order of the list
          // the step service returns.
          transitionContextManager.updateTransitionContext(step.getTransition());
          // The result follows ALL_VARS key order, not the order of variableNames. Names missing
          // from ALL_VARS, null entries and values that are not an ExpressionVarContext are
          // dropped. Duplicate names yield one entry. An empty variableNames gives an empty list,
          // but the method still throws when no step is active.
          ExpressionContext expressionContext = expressionContextFactory.create();
          // Create a list of ExpressionVarContext objects based on the variableNames
          return ExpressionVar.ALL_VARS.keySet().stream()
              .filter(variableNames::contains)
              .map(variableName -> expressionContext.getContext().get(variableName))
              .filter(Objects::nonNull)
              .filter(object -> object instanceof ExpressionVarContext)
              .map(object -> (ExpressionVarContext<?>) object)
              .toList();
        })
        .orElseThrow(() -> new IllegalStateException(
            "No active transition step found for execution ID: " + executionId));
  }

  /**
   * Same lookup as above, with every context evaluated inside the same transaction before it is
   * returned.
   */
  @Override
  @Transactional
  public List<ExpressionVarContext<?>> getEvaluatedExpressionVarContexts(Long executionId, List<String> variableNames) {
    return getExpressionVarContextsInternal(executionId, variableNames)
        .stream()
        .map(ExpressionVarContextEvaluator::evaluate)
        .toList();
  }

}
