/*
 * Holds the new name and description sent when an execution is updated.
 */
package com.wellerix.migration.cma.master.core.transitions;

public record UpdateExecutionRequest(String name, String description) {

}
