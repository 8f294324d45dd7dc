/*
 * Resolves the transition directory for a cluster command execution, which file downloads use as
 * the base for Spark and CDE directories. It picks the first step of that execution that is
 * neither COMPLETED nor FAILED, updates the transition context to that step's transition, and asks
 * TransitionExtensionService, fetched from the application context per call, for the directory.
 * With no active step it throws ApiException naming the execution id.
 */
package com.wellerix.migration.cma.master.grpc.files;

import com.wellerix.migration.cma.master.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
@RequiredArgsConstructor
public class TransitionDirProvider {

    private final TransitionStepService transitionStepService;
    private final TransitionContextManager transitionContextManager;

    /**
     * Keeps the step query and the context update in one transaction.
     */
    @Transactional
    public String getTransitionDir(Long executionId) {
        return transitionStepService.getTransitionStepsByClusterCommandExecutionId(executionId).stream()
                .filter(transitionStep -> transitionStep.getState() != TransitionStepState.COMPLETED &&
                        transitionStep.getState() != TransitionStepState.FAILED)
                .findFirst()
                .map(step -> {
                    // Set before the extension service call, so the context holds this step's
                    // transition while the directory is resolved.
                    transitionContextManager.updateTransitionContext(step.getTransition());
                    TransitionExtensionService transitionExtensionService =
                            ApplicationContextProvider.getApplicationContext().getBean(TransitionExtensionService.class);
                    return transitionExtensionService.getTransitionDir(step.getTransitionId());
                })
                .orElseThrow(() -> new ApiException("No active transition step assigned to the executionId: %d"
                        .formatted(executionId)));
    }
}
