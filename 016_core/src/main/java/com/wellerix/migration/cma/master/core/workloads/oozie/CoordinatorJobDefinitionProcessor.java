/*
 * Processes a coordinator-app job definition by finding its workflow element and passing it to a
 * WorkflowActionProcessor that uses the same document and target property values. Both
 * processJobDefinition and getKnownOozieActionTypes reject a non-element node and more than one
 * workflow element anywhere beneath the coordinator. Changes are made in place on the shared
 * document, so no updated properties are returned.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.UpdatedOozieJobProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoordinatorJobDefinitionProcessor extends JobDefinitionProcessor {

    private static final String WORKFLOW_ELEMENT = "workflow";

    protected CoordinatorJobDefinitionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    @Override
    public List<UpdatedOozieJobProperty> processJobDefinition(Node coordinatorNode) {
        // getElementsByTagName exists only on Element, so the cast below needs an element node,
        // and any other node type raises NodeIsInvalidTypeException.
        if (coordinatorNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(coordinatorNode, coordinatorNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element coordinatorElement = (Element)coordinatorNode;
        // The search covers all descendants, not only direct children, so a workflow element
        // nested at any depth is counted.
        NodeList workflowChildNodes = coordinatorElement.getElementsByTagName(WORKFLOW_ELEMENT);
        // Two or more matches fail outright rather than processing only the first, while zero
        // matches is allowed and leaves the document unchanged.
        if (workflowChildNodes.getLength() > 1) {
            throw new InvalidChildNodesNumber(WORKFLOW_ELEMENT, workflowChildNodes.getLength(), 1);
        }
        if (workflowChildNodes.getLength() == 1) {
            WorkflowActionProcessor workflowActionProcessor = new WorkflowActionProcessor(document, targetPropertyValues);
            // The coordinator node is passed as the job definition node and null as the action
            // node, because there is no enclosing action here.
            workflowActionProcessor.processAction(coordinatorNode, null, workflowChildNodes.item(0));
        }
        // The caller gets an empty, immutable list because the workflow was already rewritten
        // inside the document.
        return Collections.emptyList();
    }

    @Override
    public List<OozieActionType> getKnownOozieActionTypes(Node coordinatorNode) {
        if (coordinatorNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(coordinatorNode, coordinatorNode.getNodeType(), Node.ELEMENT_NODE);
        }
        List<OozieActionType> oozieActionTypes = new ArrayList<>();
        Element coordinatorElement = (Element)coordinatorNode;
        NodeList workflowChildNodes = coordinatorElement.getElementsByTagName(WORKFLOW_ELEMENT);
        // This uses the same count rule as processJobDefinition, so both methods accept and reject
        // the same definitions.
        if (workflowChildNodes.getLength() > 1) {
            throw new InvalidChildNodesNumber(WORKFLOW_ELEMENT, workflowChildNodes.getLength(), 1);
        }

        // The result has one WORKFLOW entry, or is empty when no workflow element exists.
        if (workflowChildNodes.getLength() == 1) {
            oozieActionTypes.add(OozieActionType.WORKFLOW);
        }

        return oozieActionTypes;
    }

    @Override
    public String getJobTypeName() {
        return "coordinator-app";
    }

    @Override
    public String getJobDefinitionUserVariable() {
        // This is the user expression for coordinator definitions, while the bundle processor
        // returns null.
        return "coord:user()";
    }
}
