/*
 * How an RMPolicy is submitted; CDP_CLI is the default, stored by name.
 */
package com.wellerix.migration.cma.commons.domain.rm;

public enum RMPolicySubmitType {
    CDP_CLI,
    CM
}
