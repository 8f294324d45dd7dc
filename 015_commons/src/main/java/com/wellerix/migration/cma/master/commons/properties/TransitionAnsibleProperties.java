/*
 * Extends the Ansible data settings with separate SSH settings for the target and the source.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface TransitionAnsibleProperties extends AnsibleDataProperties {

    SshProperties getTargetSshProperties();

    SshProperties getSourceSshProperties();

}
