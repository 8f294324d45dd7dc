/*
 * Mutable holder for one source, one target and one transition context. The builder fills any part
 * left unset with a new default instance.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.sources.SourceContext;
import com.wellerix.migration.cma.commons.targets.TargetContext;
import com.wellerix.migration.cma.commons.transitions.TransitionContext;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class Context {
    private static final Logger LOGGER = LoggerFactory.getLogger(Context.class);

    @Builder.Default
    private SourceContext sourceContext = new SourceContext();

    @Builder.Default
    private TargetContext targetContext = new TargetContext();

    @Builder.Default
    private TransitionContext transitionContext = new TransitionContext();

    /**
     * Resets the context to the initial state.
     */
    void clear() {
        // Package-private, so only code in this package, such as ContextManager.clear(Context),
        // can reset the context. Each part is replaced by a new object rather than emptied, so
        // references to the old parts held elsewhere keep their old values. The finally block logs
        // the debug line even if a constructor throws.
        try {
            sourceContext = new SourceContext();  //clear sourceContext
            targetContext = new TargetContext(); //clear targetContext
            transitionContext = new TransitionContext(); //clear transitionContext
        } finally {
            LOGGER.debug("context is initialized!");
        }
    }

}
