/*
 * Unchecked exception for a node whose number of child nodes differs from the expected number.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

public class InvalidChildNodesNumber extends IllegalStateException {
    public InvalidChildNodesNumber(String nodeName, int actualChildNodesNumber, int expectedChildNodesNumber) {
        // For example, ("x", 2, 1) gives "actual is 2, expected is 1".
        super("Invalid number of child nodes for %s node: actual is %s, expected is %s".formatted(nodeName, actualChildNodesNumber, expectedChildNodesNumber));
    }
}
