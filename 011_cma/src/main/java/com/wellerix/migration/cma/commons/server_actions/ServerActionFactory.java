/*
 * Turns a list of fully qualified class names into beans from the application context and narrows
 * them by interface, and in the two-argument overloads by ServerActionType. Every public method
 * calls createServerActions, which loads each class, fetches its bean and drops beans that are not
 * ServerAction. The caller-facing methods then keep the instances of the requested interface. The
 * order of the input list is kept from start to end, and each name yields at most one action.
 */
package com.wellerix.migration.cma.commons.server_actions;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;

public class ServerActionFactory {

    private final ApplicationContext applicationContext;

    public ServerActionFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Builds every transition action first, then keeps those whose getServerActionType equals the
     * given phase.
     */
    public List<TransitionServerAction> createTransitionServerActions(List<String> serverActionClasses,
                                                                      ServerActionType serverActionType) throws ClassNotFoundException {

        return ServerActionUtils.filterServerActions(
                createTransitionServerActions(serverActionClasses),
                serverActionType);
    }

    public List<TransitionServerAction> createTransitionServerActions(List<String> serverActionClasses) throws ClassNotFoundException {

        return createServerActions(serverActionClasses)
                .stream()
                .filter(serverAction -> serverAction instanceof TransitionServerAction)
                .map(serverAction -> ((TransitionServerAction)serverAction))
                .collect(Collectors.toList());
    }

    public List<SourceServerAction> createSourceServerActions(List<String> serverActionClasses,
                                                     ServerActionType serverActionType) throws ClassNotFoundException {

        return ServerActionUtils.filterServerActions(
                createSourceServerActions(serverActionClasses),
                serverActionType);
    }

    public List<SourceServerAction> createSourceServerActions(List<String> serverActionClasses) throws ClassNotFoundException {

        return createServerActions(serverActionClasses)
                .stream()
                .filter(serverAction -> serverAction instanceof SourceServerAction)
                .map(serverAction -> ((SourceServerAction)serverAction))
                .collect(Collectors.toList());
    }

    /**
     * Generic form of the source variant: passing SourceServerAction.class keeps only source
     * actions, in input order, with no filtering by phase.
     */
    public <C extends ClusterCommandExecution, S extends ClusterCommandServerAction<C>> List<S> createClusterServerActions(List<String> serverActionClasses,
                                                                                                                           Class<S> clazz) throws ClassNotFoundException {
        return createServerActions(serverActionClasses)
                .stream()
                .filter(clazz::isInstance)
                .map(clazz::cast)
                .collect(Collectors.toList());
    }

    /**
     * A name listed twice fetches its bean again and adds it again, so duplicates in the input
     * appear in the result.
     */
    private List<ServerAction> createServerActions(List<String> serverActionClasses)
            throws ClassNotFoundException {
        List<ServerAction> serverActions = new ArrayList<>();
        for (String serverActionClass :  serverActionClasses) {
            // An unknown class name throws ClassNotFoundException and aborts the whole list, not
            // just that entry.
            Class<?> aClass = Class.forName(serverActionClass);
            // getBean(Class) throws if the context holds no bean of that type or more than one.
            Object bean = applicationContext.getBean(aClass);

            // A bean that does not implement ServerAction is skipped silently instead of failing.
            if (!(bean instanceof ServerAction)) {
                continue;
            }

            serverActions.add((ServerAction) bean);
        }

        return serverActions;
    }
}
