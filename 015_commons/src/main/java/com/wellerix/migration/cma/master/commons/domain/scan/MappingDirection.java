/*
 * Names three kinds of mapping link: to, from, and parent.
 */
package com.wellerix.migration.cma.master.commons.domain.scan;

public enum MappingDirection {
    MAPPED_TO,
    MAPPED_FROM,
    MAPPED_PARENT
}
