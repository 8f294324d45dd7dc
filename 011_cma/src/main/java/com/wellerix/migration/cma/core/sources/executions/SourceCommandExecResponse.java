/*
 * Declares a class with no fields or methods of its own.
 */
package com.wellerix.migration.cma.core.sources.executions;

public class SourceCommandExecResponse {
}
