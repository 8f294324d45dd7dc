package com.wellerix.migration.cma.extensions.spi.agent;

import com.wellerix.migration.cma.extensions.spi.CmaExtension;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Agent-side extension — declares which importer types and command types an
 * extension exposes to the agent process.
 */
public interface CmaAgentExtension extends CmaExtension {

    /**
     * The extension command types this agent can execute.
     */
    Set<String> getCommandTypes();

    /**
     * Classpath path of the extension's command definition YAML file
     * (e.g. {@code "commands/ranger/rangertocm9-commands.yml"}).
     */
    default Optional<String> getCommandDefinitionPath() {
        // Empty when the extension ships no command definition file.
        return Optional.empty();
    }

    /**
     * The source type strings this extension can import entities from
     * (e.g. {@code "rangerv2"}).
     *
     * <p>Return an empty set if this extension has no import commands.
     */
    default Set<String> getImporterTypes() {
        // The default Set.of() is immutable and means no importer types.
        return Set.of();
    }

    /**
     * The data transfer mechanisms this extension uses during import and
     * export commands.
     *
     * <p>Defaults to {@link DataTransferMode#SCAN_SERVICE} when not overridden.
     */
    default List<DataTransferMode> getDataTransferModes() {
        // The default lists only SCAN_SERVICE; to stream records to master handlers, override it
        // to include EXTENSION_DATA_SERVICE.
        return List.of(DataTransferMode.SCAN_SERVICE);
    }
}
