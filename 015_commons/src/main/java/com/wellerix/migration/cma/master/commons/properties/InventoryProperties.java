/*
 * Supplies the inventory file name for the Ansible data settings.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface InventoryProperties {

    String getFileName();

}
