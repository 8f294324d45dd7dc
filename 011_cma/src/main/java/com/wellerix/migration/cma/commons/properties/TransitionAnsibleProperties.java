/*
 * Extends the data-directory getters with separate SSH settings for target and source hosts.
 */
package com.wellerix.migration.cma.commons.properties;

public interface TransitionAnsibleProperties extends AnsibleDataProperties {

    SshProperties getTargetSshProperties();

    SshProperties getSourceSshProperties();

}
