/*
 * Walks a bundle definition and migrates the app-path of each coordinator it contains. Every
 * coordinator element goes to a fresh CoordinatorProcessor that shares this processor's document
 * and target values. Bundles collect no job properties, so callers always get an empty list.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.UpdatedOozieJobProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processes an Oozie Bundle Job Definition.
 */
public class BundleJobDefinitionProcessor extends JobDefinitionProcessor {

    private static final String COORDINATOR_ELEMENT = "coordinator";

    protected BundleJobDefinitionProcessor(Document document,
                                           Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    @Override
    public List<UpdatedOozieJobProperty> processJobDefinition(Node bundleNode) {
        // Only element nodes can be searched by tag, so any other node type is rejected before the
        // cast.
        if (bundleNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(bundleNode, bundleNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element bundleElement = (Element) bundleNode;
        // getElementsByTagName matches coordinator elements at any depth, in document order, not
        // only direct children.
        NodeList coordinatorChildNodes = bundleElement.getElementsByTagName(COORDINATOR_ELEMENT);
        for (int i = 0; i < coordinatorChildNodes.getLength(); i++) {
            Node coordinatorNode = coordinatorChildNodes.item(i);
            CoordinatorProcessor coordinatorProcessor = new CoordinatorProcessor(document, targetPropertyValues);
            // The generic action node is null here. A coordinator holding more than one app-path
            // makes CoordinatorProcessor throw InvalidChildNodesNumber.
            coordinatorProcessor.processAction(bundleNode, null, coordinatorNode);
        }
        return Collections.emptyList();
    }

    @Override
    public String getJobTypeName() {
        return "bundle-app";
    }

    @Override
    public String getJobDefinitionUserVariable() {
        // Bundles report no user variable, unlike coordinators.
        return null;
    }
}
