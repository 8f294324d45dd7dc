/*
 * Base contract for context managers; the default clear(Context) delegates to the package-private
 * Context.clear reset.
 */
package com.wellerix.migration.cma.commons.context;

public interface ContextManager {

    void clear();

    default void clear(Context context) {
        context.clear();
    }
}
