package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CoordinatorProcessor extends ActionProcessor {

    private static final String APP_PATH_ELEMENT = "app-path";

    protected CoordinatorProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    /**
     * This replaces the base steps entirely, so name-node, prepare, configuration and file
     * elements stay untouched.
     */
    @Override
    public void processAction(Node jobDefinitionNode, Node actionNode, Node specificActionNode) {
        Node appPathNode = getSingleElement(specificActionNode, APP_PATH_ELEMENT);
        if (appPathNode != null) {
            processPathElement(appPathNode);
            commentPathElementIfNeeded(appPathNode, appPathNode);
        }
    }

    @Override
    public OozieActionType getActionType() {
        return OozieActionType.COORDINATOR;
    }
}
