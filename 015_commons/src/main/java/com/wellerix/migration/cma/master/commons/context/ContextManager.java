/*
 * Implementations give a no-argument clear, and the default clear(Context) delegates to the
 * context's package-private reset.
 */
package com.wellerix.migration.cma.master.commons.context;

public interface ContextManager {
    void clear();

    default void clear(Context context) {
        context.clear();
    }
}
