/*
 * Unchecked exception for a DOM node of the wrong type. The message shows both numeric type codes,
 * such as 3 (text) instead of 1 (element).
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import org.w3c.dom.Node;

public class NodeIsInvalidTypeException extends IllegalStateException {
  public NodeIsInvalidTypeException(Node node, short actualNodeType, short expectedNodeType) {
    super("Node %s has type %d instead of %d".formatted(node.getNodeName(), actualNodeType, expectedNodeType));
  }
}
