/*
 * Transition extension that keeps the interface's logging-only default unchanged.
 */
package com.wellerix.migration.cma.commons.transitions;

public class DefaultTransitionExtensionService implements TransitionExtensionService {


}
