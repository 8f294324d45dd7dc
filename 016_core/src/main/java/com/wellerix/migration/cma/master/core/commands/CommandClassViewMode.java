/*
 * Selects whether listed command classes include their command types (FULL) or not (SIMPLE).
 */
package com.wellerix.migration.cma.master.core.commands;

public enum CommandClassViewMode {
    SIMPLE,
    FULL
}
