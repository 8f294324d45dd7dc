/*
 * Enumerates the two sides of a migration, SOURCE and TARGET.
 */
package com.wellerix.migration.cma.master.commons.domain;

public enum Type {
    SOURCE,
    TARGET;
}
