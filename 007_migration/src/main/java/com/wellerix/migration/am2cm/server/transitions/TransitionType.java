/*
 * Lists the transition kinds; the enum holds one constant, PVC.
 */
package com.wellerix.migration.am2cm.server.transitions;

public enum TransitionType {
  PVC
}
