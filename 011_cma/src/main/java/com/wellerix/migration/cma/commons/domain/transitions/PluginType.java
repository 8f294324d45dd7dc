/*
 * Lists two plugin kinds: Ansible and Bash.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

public enum PluginType {
    ANSIBLE, BASH;

}
