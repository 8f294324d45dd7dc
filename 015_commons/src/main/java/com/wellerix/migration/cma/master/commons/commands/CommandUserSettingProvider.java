package com.wellerix.migration.cma.master.commons.commands;

import java.util.Set;

/**
 * Methods to manage command-level parameters
 *
 */
public interface CommandUserSettingProvider {

    /**
     * Returns the keys of the user settings associated to a command.
     *
     * @param commandId Command's identifier
     * @return Keys of settings
     */
    Set<String> getSettingKeys(Long commandId);

}
