/*
 * Single getter for an SSH key file name.
 */
package com.wellerix.migration.cma.commons.properties;

public interface SshProperties {

    String getKeyFileName();

}
