/*
 * Lists the three phases an action can declare; filterServerActions selects them by exact
 * identity.
 */
package com.wellerix.migration.cma.commons.server_actions;

public enum ServerActionType {
    PRE_ACTION,
    POST_ACTION,
    POST_FAILED
}
