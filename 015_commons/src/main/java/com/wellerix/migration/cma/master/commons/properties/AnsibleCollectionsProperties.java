/*
 * Supplies one string setting, the path for the commons Ansible collections.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface AnsibleCollectionsProperties {

    String getCommonsCollectionsPath();

}
