/*
 * Checked exception thrown when a transition has no queued actions.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.queue;

public class EmptyTransitionActionQueue extends Exception {
}
