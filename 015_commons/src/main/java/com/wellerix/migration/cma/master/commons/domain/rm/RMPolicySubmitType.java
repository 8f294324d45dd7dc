/*
 * The two ways a policy can be submitted: CDP_CLI and CM.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

public enum RMPolicySubmitType {
    CDP_CLI,
    CM,
}
