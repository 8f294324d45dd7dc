/*
 * An unchecked ApiException that marks one transition step as failed and keeps both ids for the
 * handler. The message embeds them: ids 7 and 42 give "The transitionStep (7-42) is failed!", and
 * a null id prints as "null".
 */
package com.wellerix.migration.cma.master.commons.transitions.steps;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import lombok.Getter;

@Getter
public class FailTransitionStepException extends ApiException {

    private final Long transitionId;
    private final Long transitionStepId;

    public FailTransitionStepException(Long transitionId, Long transitionStepId) {
        super ("The transitionStep (%d-%d) is failed!".formatted(transitionId, transitionStepId));
        this.transitionId = transitionId;
        this.transitionStepId = transitionStepId;
    }

    /**
     * Also keeps the underlying cause.
     */
    public FailTransitionStepException(Long transitionId, Long transitionStepId, Throwable ex) {
        super ("The transitionStep (%d-%d) is failed!".formatted(transitionId, transitionStepId), ex);
        this.transitionId = transitionId;
        this.transitionStepId = transitionStepId;
    }
}
