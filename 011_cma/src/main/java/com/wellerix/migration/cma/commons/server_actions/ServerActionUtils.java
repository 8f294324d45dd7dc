/*
 * Keeps the actions whose declared type equals the requested one, in their original order. An
 * empty input gives an empty list, and a null type keeps only actions whose type is also null.
 */
package com.wellerix.migration.cma.commons.server_actions;

import java.util.List;
import java.util.stream.Collectors;

public class ServerActionUtils {

    public static <T extends ServerAction> List<T> filterServerActions(
            List<T> serverActions,
            ServerActionType serverActionType) {

        return serverActions.stream()
                .filter(serverAction -> serverAction.getServerActionType() == serverActionType)
                .collect(Collectors.toList());
    }
}
