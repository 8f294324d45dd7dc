/*
 * Every server action reports its type, which ServerActionUtils uses for filtering.
 */
package com.wellerix.migration.cma.master.commons.server_actions;

public interface ServerAction {

    ServerActionType getServerActionType();
}
