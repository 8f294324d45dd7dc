/*
 * Single getter for the inventory file name.
 */
package com.wellerix.migration.cma.commons.properties;

public interface InventoryProperties {

    String getFileName();

}
