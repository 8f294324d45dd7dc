/*
 * Section kinds, stored by constant name, so renaming one breaks stored rows.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum TransitionSections {
    CHECK,
    BACKUP,
    TRANSITION,
    VALIDATION,
    FINALIZE,
    ROLLBACK
}
