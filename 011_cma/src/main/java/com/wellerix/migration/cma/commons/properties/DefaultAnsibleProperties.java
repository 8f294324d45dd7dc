/*
 * Adds one SSH key setting to the data-directory getters it inherits.
 */
package com.wellerix.migration.cma.commons.properties;

public interface DefaultAnsibleProperties extends AnsibleDataProperties {

    SshProperties getSsh();

}
