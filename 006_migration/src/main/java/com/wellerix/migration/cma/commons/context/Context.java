/*
 * Holds the TransitionContext for a migration run; the builder defaults it to a new instance, and
 * clear() swaps in a fresh one.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.transitions.TransitionContext;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class Context {

    @Builder.Default
    private TransitionContext transitionContext = new TransitionContext();

    /**
     * Package-private, so only this package can reset the context.
     */
    void clear() {
        // Replaces the transition context with a fresh, empty one
        transitionContext = new TransitionContext();
    }
}
