package com.wellerix.migration.cma.master.commons.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;

import java.util.List;

/**
 * Used to externalize the command registration that doesn't exist on the core module
 */
@FunctionalInterface
public interface CommandTypeRegistrar {

    /**
     * Registers specific command types to the provided mutable list.
     * @param commandTypes the list to which the registrar adds its command type
     */
    void registerCommandTypes(List<ClusterCommandType> commandTypes);

}
