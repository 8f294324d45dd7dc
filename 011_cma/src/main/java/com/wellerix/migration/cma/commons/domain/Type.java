/*
 * Marks a role as either SOURCE or TARGET.
 */
package com.wellerix.migration.cma.commons.domain;

public enum Type {
    SOURCE,
    TARGET
}
