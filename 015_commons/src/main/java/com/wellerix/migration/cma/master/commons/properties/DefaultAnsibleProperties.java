/*
 * Extends the Ansible data settings with a single set of SSH settings.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface DefaultAnsibleProperties extends AnsibleDataProperties {

    SshProperties getSsh();

}
