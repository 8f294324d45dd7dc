/*
 * Steps store these constants by name, so renaming one breaks stored rows.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

public enum TransitionSections {
    CHECK,
    BACKUP,
    TRANSITION,
    VALIDATION,
    FINALIZE,
    ROLLBACK
}
