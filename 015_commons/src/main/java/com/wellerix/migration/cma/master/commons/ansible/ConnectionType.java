/*
 * Enumerates two connection kinds, LOCAL and REMOTE, with no fields or behaviour.
 */
package com.wellerix.migration.cma.master.commons.ansible;

public enum ConnectionType {
  LOCAL, REMOTE;
}
