/*
 * Migrates the workflow that a coordinator definition launches. The single workflow element inside
 * it, if there is one, goes to a WorkflowActionProcessor that shares this document and these
 * target values. Coordinators contribute no updated job properties, so the result is always an
 * empty list.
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
 * Processes an Oozie Coordinator Job Definition.
 */
public class CoordinatorJobDefinitionProcessor extends JobDefinitionProcessor {

    private static final String WORKFLOW_ELEMENT = "workflow";

    protected CoordinatorJobDefinitionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyJsonElements) {
        super(document, targetPropertyJsonElements);
    }

    @Override
    public List<UpdatedOozieJobProperty> processJobDefinition(Node coordinatorNode) {
        // Non-element nodes cannot be searched by tag and are rejected before the cast.
        if (coordinatorNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(coordinatorNode, coordinatorNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element coordinatorElement = (Element) coordinatorNode;
        NodeList workflowChildNodes = coordinatorElement.getElementsByTagName(WORKFLOW_ELEMENT);
        // The search covers all descendants. Two or more workflow elements stop processing with
        // InvalidChildNodesNumber, while zero leaves the coordinator unchanged.
        if (workflowChildNodes.getLength() > 1) {
            throw new InvalidChildNodesNumber(WORKFLOW_ELEMENT, workflowChildNodes.getLength(), 1);
        }
        if (workflowChildNodes.getLength() == 1) {
            WorkflowActionProcessor workflowActionProcessor = new WorkflowActionProcessor(document, targetPropertyValues);
            // The coordinator node is passed as the job definition node, and the generic action
            // node is null.
            workflowActionProcessor.processAction(coordinatorNode, null, workflowChildNodes.item(0));
        }
        return Collections.emptyList();
    }

    @Override
    public String getJobTypeName() {
        return "coordinator-app";
    }

    @Override
    public String getJobDefinitionUserVariable() {
        // Returned as a bare coordinator EL function name, without the ${...} wrapping.
        return "coord:user()";
    }
}
