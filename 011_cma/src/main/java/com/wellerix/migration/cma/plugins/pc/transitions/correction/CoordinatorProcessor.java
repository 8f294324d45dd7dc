/*
 * Handles a coordinator referenced from a bundle, where only the app-path is migrated. The
 * name-node, prepare, configuration and other steps of the base pipeline do not run.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Processes an Oozie coordinator node.
 */
public class CoordinatorProcessor extends ActionProcessor {

    private static final String APP_PATH_ELEMENT = "app-path";

    protected CoordinatorProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyJsonElements) {
        super(document, targetPropertyJsonElements);
    }

    @Override
    public void processAction(Node jobDefinitionNode, Node actionNode, Node specificActionNode) {
        Node appPathNode = getSingleElement(specificActionNode, APP_PATH_ELEMENT);
        if (appPathNode != null) {
            processPathElement(appPathNode);
            commentPathElementIfNeeded(appPathNode, appPathNode);
        }
    }

    @Override
    public String getActionName() {
        // A null name makes all CoordinatorProcessor instances equal under equals and hashCode.
        return null;
    }
}
