/*
 * Single getter for the path of the shared common Ansible collections.
 */
package com.wellerix.migration.cma.commons.properties;

public interface AnsibleCollectionsProperties {

    String getCommonsCollectionsPath();

}
