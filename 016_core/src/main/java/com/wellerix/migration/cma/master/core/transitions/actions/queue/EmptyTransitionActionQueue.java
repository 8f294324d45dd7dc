package com.wellerix.migration.cma.master.core.transitions.actions.queue;

/**
 * This exception is thrown when the queue of actions is empty.
 */
public class EmptyTransitionActionQueue extends Exception {
}
