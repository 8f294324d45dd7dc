/*
 * An unchecked ApiException that marks one transition step as skipped and carries both ids. Ids 7
 * and 42 give "The transitionStep (7-42) is skipped!". There is no cause variant.
 */
package com.wellerix.migration.cma.master.commons.transitions.steps;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import lombok.Getter;

@Getter
public class SkipTransitionStepException extends ApiException {

    private final Long transitionId;
    private final Long transitionStepId;

    public SkipTransitionStepException(Long transitionId, Long transitionStepId) {
        super ("The transitionStep (%d-%d) is skipped!".formatted(transitionId, transitionStepId));
        this.transitionId = transitionId;
        this.transitionStepId = transitionStepId;
    }
}
