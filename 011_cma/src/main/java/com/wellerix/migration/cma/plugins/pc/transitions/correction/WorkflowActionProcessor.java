/*
 * Handles Oozie actions whose element is named "workflow" by rewriting the value of their app-path
 * child through the base class's path handling and then letting the base class decide whether to
 * comment it.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class updates the app-path value in the action
 */
public class WorkflowActionProcessor extends ActionProcessor {

    private static final String APP_PATH_ELEMENT = "app-path";

    protected WorkflowActionProcessor(Document document, Map<JobDefinitionPropertyType, String> jobDefinitionPropertyMap) {
        super(document, jobDefinitionPropertyMap);
    }

    @Override
    public void processAction(Node jobDefinitionNode, Node actionNode, Node specificActionNode) {
        processAppPathValue(specificActionNode);
    }

    protected void processAppPathValue(Node actionNode) {
        Node appPathNode = getSingleElement(actionNode, APP_PATH_ELEMENT);
        // An action without an app-path child is left unchanged.
        if (appPathNode != null) {
            processPathElement(appPathNode);
            commentPathElementIfNeeded(appPathNode, appPathNode);
        }
    }

    @Override
    public String getActionName() {
        // WorkflowJobDefinitionProcessor compares this name exactly, with case, against the
        // element name of each child of an action.
        return "workflow";
    }
}
