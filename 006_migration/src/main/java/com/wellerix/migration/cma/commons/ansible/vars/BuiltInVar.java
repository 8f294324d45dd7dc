/*
 * Holds constant expressions that index the protocol and port entries of targetServerVars.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

public interface BuiltInVar {

    String CLOUDERA_MANAGER_PROTOCOL = "targetServerVars['protocol']";
    String CLOUDERA_MANAGER_PORT = "targetServerVars['port']";

}
