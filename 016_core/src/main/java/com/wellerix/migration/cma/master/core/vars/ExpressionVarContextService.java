/*
 * Resolves expression variable contexts for a cluster command execution. It finds the execution's
 * first transition step still in progress, points the transition context manager at that step's
 * transition, builds a fresh expression context and picks out the requested variables. The
 * evaluated variant also forces each context's lazy values, and both public entry points run in a
 * transaction.
 */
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

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ExpressionVarContextService implements ExpressionVarContextProvider {

    private final TransitionStepService transitionStepService;
    private final ExpressionContextFactory expressionContextFactory;
    private final TransitionContextManager transitionContextManager;

    @Override
    @Transactional
    public List<ExpressionVarContext<?>> getExpressionVarContexts(Long executionId, List<String> variableNames) {
        return getExpressionVarContextsInternal(executionId, variableNames);
    }

    /**
     * Steps are checked in the order the step service returns them, and the first one that is
     * neither COMPLETED nor FAILED is used. If there is no such step, an IllegalStateException
     * names the execution ID.
     */
    private List<ExpressionVarContext<?>> getExpressionVarContextsInternal(Long executionId, List<String> variableNames) {
        return transitionStepService.getTransitionStepsByClusterCommandExecutionId(executionId).stream()
                .filter(transitionStep -> transitionStep.getState() != TransitionStepState.COMPLETED &&
                        transitionStep.getState() != TransitionStepState.FAILED)
                .findFirst()
                .map(step -> {
                    // Runs before create(), so the expression context is built only after the
                    // manager has been switched to this step's transition.
                    transitionContextManager.updateTransitionContext(step.getTransition());
                    ExpressionContext expressionContext = expressionContextFactory.create();

                    // Iterates the known variables rather than the requested list. Unknown names
                    // are therefore dropped, duplicates in variableNames yield one entry, and the
                    // output order follows ALL_VARS. Null values and values that are not contexts
                    // are also skipped.
                    return ExpressionVar.ALL_VARS.keySet().stream()
                            .filter(variableNames::contains)
                            .map(variableName -> expressionContext.getContext().get(variableName))
                            .filter(Objects::nonNull)
                            .filter(object -> object instanceof ExpressionVarContext<?>)
                            .<ExpressionVarContext<?>>map(object -> (ExpressionVarContext<?>) object)
                            .toList();
                })
                .orElseThrow(() -> new IllegalStateException("No active transition step found for execution ID: " + executionId));
    }

    @Override
    @Transactional
    public List<ExpressionVarContext<?>> getEvaluatedExpressionVarContexts(Long executionId, List<String> variableNames) {
        // Evaluation happens inside this transactional method, so lazy values are computed while
        // the transaction is still open.
        return getExpressionVarContextsInternal(executionId, variableNames).stream()
                .<ExpressionVarContext<?>>map(ExpressionVarContextEvaluator::evaluate)
                .toList();
    }
}
