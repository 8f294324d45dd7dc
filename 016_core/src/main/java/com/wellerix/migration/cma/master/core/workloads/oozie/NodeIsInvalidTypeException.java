/*
 * Unchecked exception for a DOM node whose type differs from the expected one.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import org.w3c.dom.Node;

public class NodeIsInvalidTypeException extends IllegalStateException {

    public NodeIsInvalidTypeException(Node node, short actualNodeType, short expectedNodeType) {
        // Types appear as numeric DOM codes, such as 1 for an element.
        super("Node %s has type %d instead of %d".formatted(node.getNodeName(), actualNodeType, expectedNodeType));
    }

}
