/*
 * Fixed set of four scanning status values, with no fields or behaviour of their own.
 */
package com.wellerix.migration.cma.master.core.scanner;

public enum ScanningStatusType {
  IN_PROGRESS, COMPLETED, STOPPED, FAILED;
}
