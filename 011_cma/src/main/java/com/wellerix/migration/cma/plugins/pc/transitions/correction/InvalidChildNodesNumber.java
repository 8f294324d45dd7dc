/*
 * Unchecked exception reporting that a named node has a different number of child nodes than
 * required, with both counts in its message.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

public class InvalidChildNodesNumber extends IllegalStateException {
  public InvalidChildNodesNumber(String nodeName, int actualChildNodesNumber, int expectedChildNodesNumber) {
    super("Invalid number of child nodes for %s node: actual is %s, expected is %s"
            .formatted(nodeName, actualChildNodesNumber, expectedChildNodesNumber));
  }
}
