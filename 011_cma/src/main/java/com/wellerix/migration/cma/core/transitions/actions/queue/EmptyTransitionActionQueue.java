/*
 * Checked exception signalling that a transition has no queued action to read.
 */
package com.wellerix.migration.cma.core.transitions.actions.queue;

public class EmptyTransitionActionQueue extends Exception {
}
