/*
 * Shared expression strings naming the target server's protocol and port variables.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

public interface BuiltInVar {
    String CLOUDERA_MANAGER_PROTOCOL = "targetServerVars['protocol']";
    String CLOUDERA_MANAGER_PORT = "targetServerVars['port']";
}
