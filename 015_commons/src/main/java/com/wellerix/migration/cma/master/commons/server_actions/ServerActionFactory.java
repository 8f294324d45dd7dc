/*
 * Turns lists of class names into server action instances through JavaUtils and the Spring
 * application context, and can keep only the actions of one type. The two-argument transition
 * method first creates every listed action and then filters by getServerActionType, so each listed
 * class is instantiated even when its action is discarded.
 */
package com.wellerix.migration.cma.master.commons.server_actions;

import com.wellerix.migration.cma.master.commons.utils.JavaUtils;

import java.util.List;

import org.springframework.context.ApplicationContext;

public class ServerActionFactory {

    private final ApplicationContext applicationContext;

    public ServerActionFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public List<TransitionServerAction> createTransitionServerActions(List<String> serverActionClasses,
            ServerActionType serverActionType) {
        return ServerActionUtils.filterServerActions(createTransitionServerActions(serverActionClasses),
                serverActionType);
    }

    public List<TransitionServerAction> createTransitionServerActions(List<String> serverActionClasses) {
        return createClasses(serverActionClasses, TransitionServerAction.class);
    }

    public List<ClusterCommandServerAction> createClusterServerActions(List<String> serverActionClasses,
            Class<ClusterCommandServerAction> clazz) {
        return createClasses(serverActionClasses, clazz);
    }

    /**
     * Single path to JavaUtils.createClasses, so every creation uses the same stored application
     * context.
     */
    private <S> List<S> createClasses(List<String> serverActionClasses, Class<S> clazz) {
        return JavaUtils.createClasses(serverActionClasses, clazz, applicationContext);
    }
}
