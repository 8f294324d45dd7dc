package com.wellerix.migration.cma.core.ansible;

/**
 * How an Ansible sandbox is made: generated from the definitions, or cloned from an earlier one.
 */
public enum GenerateType {
    GENERATE,
    CLONE
}
