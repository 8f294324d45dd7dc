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

/**
 * Oozie bundle XML file processor.
 *
 * <p>
 * Bundle element is represented by bundle-app Oozie XML tag.
 *
 * A Bundle is a collection of coordinator applications and typically contains a
 * set of functionally correlated coordinator applications producing dataset for
 * other coordinator applications called data pipeline. The data consumed or
 * produced as output by the coordinator applications are logically dependent on
 * data produced or consumed by the other coordinator applications. The data
 * pipeline is designed to generate one or more data-sets. A bundle is used as a
 * container to manage a job consisting of coordinator applications. A bundle
 * provides a better and easier operational control. A bundle allows starting,
 * stopping, suspending, resuming and re-running a group of coordinator jobs.
 */
public class BundleJobDefinitionProcessor extends JobDefinitionProcessor {

    /**
     * Matched at any depth below bundle-app.
     */
    private static final String COORDINATOR_ELEMENT = "coordinator";

    protected BundleJobDefinitionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    /**
     * Rewrites each coordinator's app-path in place and reports no job properties.
     */
    @Override
    public List<UpdatedOozieJobProperty> processJobDefinition(Node bundleNode) {
        if (bundleNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(bundleNode, bundleNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element bundleElement = (Element)bundleNode;
        NodeList coordinatorChildNodes = bundleElement.getElementsByTagName(COORDINATOR_ELEMENT);
        for (int i = 0; i < coordinatorChildNodes.getLength(); i++) {
            Node coordinatorNode = coordinatorChildNodes.item(i);
            // A separate processor for each coordinator. No enclosing action node exists here, so
            // null is passed.
            CoordinatorProcessor coordinatorProcessor = new CoordinatorProcessor(document, targetPropertyValues);
            coordinatorProcessor.processAction(bundleNode, null, coordinatorNode);
        }

        return Collections.emptyList();
    }

    @Override
    public List<OozieActionType> getKnownOozieActionTypes(Node bundleNode) {
        if (bundleNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(bundleNode, bundleNode.getNodeType(), Node.ELEMENT_NODE);
        }
        List<OozieActionType> oozieActionTypes = new ArrayList<>();
        Element bundleElement = (Element)bundleNode;
        NodeList coordinatorChildNodes = bundleElement.getElementsByTagName(COORDINATOR_ELEMENT);
        // COORDINATOR is listed once however many coordinators there are, and not at all when
        // there are none.
        if (coordinatorChildNodes.getLength() > 0) {
            oozieActionTypes.add(OozieActionType.COORDINATOR);
        }

        return oozieActionTypes;
    }

    @Override
    public String getJobTypeName() {
        return "bundle-app";
    }

    @Override
    public String getJobDefinitionUserVariable() {
        return null;
    }
}
