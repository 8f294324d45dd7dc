/*
 * Single-method contract that returns the set of setting keys for a command id.
 */
package com.wellerix.migration.cma.commons.commands;

import java.util.Set;

public interface CommandUserSettingProvider {
    Set<String> getSettingKeys(Long commandId);
}
