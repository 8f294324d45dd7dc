/*
 * Phases in which a server action runs; these are the filter keys.
 */
package com.wellerix.migration.cma.master.commons.server_actions;

public enum ServerActionType {
    PRE_ACTION,
    POST_ACTION,
    POST_FAILED
}
