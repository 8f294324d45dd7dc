/*
 * Base contract; every action declares its ServerActionType, which filterServerActions compares.
 */
package com.wellerix.migration.cma.commons.server_actions;

public interface ServerAction {

    ServerActionType getServerActionType();

}
