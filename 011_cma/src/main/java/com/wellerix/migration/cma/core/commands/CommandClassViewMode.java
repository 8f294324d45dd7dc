/*
 * Two view modes for command classes, simple or full.
 */
package com.wellerix.migration.cma.core.commands;

public enum CommandClassViewMode {

    SIMPLE,

    FULL

}
