/*
 * Groups the source cluster context, the target cluster context and the transition context in one
 * object. The builder and the no-argument constructor both start each field as a new, empty
 * instance. The package-private clear swaps all three for new ones, and ContextManager's default
 * clear(Context) is how code outside the class reaches it.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.clusters.ClusterContext;
import com.wellerix.migration.cma.master.commons.transitions.TransitionContext;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Holds the source cluster, target cluster and transition context of the running application.
 * </p>
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Context {

    private static final Logger LOGGER = LoggerFactory.getLogger(Context.class);

    /**
     * Builder.Default keeps this initializer for builder-made instances; without it the builder
     * would leave the field null.
     */
    @Builder.Default
    private ClusterContext sourceContext = new ClusterContext();
    @Builder.Default
    private ClusterContext targetContext = new ClusterContext();

    @Builder.Default
    private TransitionContext transitionContext = new TransitionContext();

    /**
     * Package-private, so callers outside this package reset a context through ContextManager; the
     * finally block writes the trace line even if one of the constructors throws.
     */
    void clear(){
        try {
            sourceContext = new ClusterContext();
            targetContext = new ClusterContext();
            transitionContext = new TransitionContext();
        } finally {
            LOGGER.trace("context is initialized!");
        }
    }

}
