/*
 * Lifecycle states of an RMPolicy, which starts as NEW.
 */
package com.wellerix.migration.cma.commons.domain.rm;

public enum RMPolicyState {
    NEW,
    SUBMITTED,
    STOPPED,
    COMPLETED,
    FAILED
}
