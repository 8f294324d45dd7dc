/*
 * Supplies the file name setting for Ansible extra variables.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface ExtraVarProperties {

    String getFileName();
}
