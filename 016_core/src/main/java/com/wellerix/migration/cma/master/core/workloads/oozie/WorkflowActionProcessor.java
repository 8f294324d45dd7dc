/*
 * Handles the Oozie action type WORKFLOW. Processing touches only the app-path child of the
 * action-specific element: it runs that child through the inherited path processing and then
 * through the inherited commenting step. When there is no app-path child, nothing is changed.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class WorkflowActionProcessor extends ActionProcessor {

    private static final String APP_PATH_ELEMENT = "app-path";

    protected WorkflowActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    @Override
    public void processAction(Node jobDefinitionNode, Node actionNode, Node specificActionNode) {
        processAppPathValue(specificActionNode);
    }

    @Override
    public OozieActionType getActionType() {
        return OozieActionType.WORKFLOW;
    }

    protected void processAppPathValue(Node actionNode) {
        Node appPathNode = getSingleElement(actionNode, APP_PATH_ELEMENT);
        if(appPathNode != null) {
            processPathElement(appPathNode);
            commentPathElementIfNeeded(appPathNode, appPathNode);
        }

    }
}
