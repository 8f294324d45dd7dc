/*
 * Getter contract for an Ansible data directory and its nested inventory, variable and log
 * settings.
 */
package com.wellerix.migration.cma.commons.properties;

public interface AnsibleDataProperties {

    String getPath();

    String getCollectionsDir();

    InventoryProperties getInventory();

    ExtraVarProperties getExtraVar();

    GroupVarsProperties getGroupVars();

    LogProperties getLog();

}
