/*
 * Possible states of a mapping, such as mapped, automatically mapped or excluded.
 */
package com.wellerix.migration.cma.master.commons.domain.mapping;

public enum MappingStatus {
    MAPPED, AUTO_MAPPED, UNMAPPED, REMAPPED, EXCLUDED
}
