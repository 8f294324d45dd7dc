/*
 * Supplies the SSH key file name setting.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface SshProperties {

    String getKeyFileName();

}
