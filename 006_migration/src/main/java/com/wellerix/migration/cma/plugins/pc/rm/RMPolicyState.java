/*
 * Replication policy states; createPolicies saves every new policy as NEW.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

public enum RMPolicyState {
    NEW, SUBMITTED, STOPPED, COMPLETED, FAILED
}
