/*
 * Bundles a data path and collections directory with nested settings for inventory, extra
 * variables, group vars and logs.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface AnsibleDataProperties {

    String getPath();

    String getCollectionsDir();

    InventoryProperties getInventory();

    ExtraVarProperties getExtraVar();

    GroupVarsProperties getGroupVars();

    LogProperties getLog();

}
