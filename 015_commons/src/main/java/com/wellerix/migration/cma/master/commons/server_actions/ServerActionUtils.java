/*
 * Static-only helper that keeps the server actions whose type equals the requested one.
 */
package com.wellerix.migration.cma.master.commons.server_actions;

import java.util.List;
import java.util.stream.Collectors;

public class ServerActionUtils {
    private ServerActionUtils() {
    }

    public static <T extends ServerAction> List<T> filterServerActions(List<T> serverActions,
            ServerActionType serverActionType) {
        // Identity comparison is enough for enum constants; input order is kept, and an unmatched
        // or empty input gives an empty list.
        return serverActions.stream()
                .filter(serverAction -> serverAction.getServerActionType() == serverActionType)
                .collect(Collectors.toList());
    }
}
