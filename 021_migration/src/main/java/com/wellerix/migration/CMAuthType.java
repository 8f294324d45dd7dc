/*
 * Names the two authentication kinds a CM server connection can use; KNOX is the one paired with a
 * token.
 */
package com.wellerix.migration;

public enum CMAuthType {
  BASIC,
  KNOX
}
