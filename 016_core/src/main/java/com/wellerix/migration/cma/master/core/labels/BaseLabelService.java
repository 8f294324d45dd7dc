/*
 * Empty abstract base for label services, declaring no members.
 */
package com.wellerix.migration.cma.master.core.labels;

public abstract class BaseLabelService {
}
