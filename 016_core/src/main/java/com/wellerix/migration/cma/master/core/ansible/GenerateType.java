package com.wellerix.migration.cma.master.core.ansible;

/**
 * How the Ansible data of a transition is produced: generated from its definitions, or cloned
 * from the files of an earlier transition.
 */
public enum GenerateType {
    GENERATE,
    CLONE
}
