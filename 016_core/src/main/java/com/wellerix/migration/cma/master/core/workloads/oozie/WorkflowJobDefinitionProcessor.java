/*
 * Processes an Oozie workflow-app definition by dispatching each action's element children to
 * action processors. The constructor finds @WorkflowAction classes by classpath scan, instantiates
 * them against the shared document and target property values, and builds a DefaultActionProcessor
 * as the fallback. processJobDefinition walks the action elements and lets the matching processor
 * rewrite each child element. It gathers the updated job properties each processor reports, then
 * gathers credential properties once per processor used in that action. getKnownOozieActionTypes
 * uses the same dispatch only to list action types.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.UpdatedOozieJobProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkflowJobDefinitionProcessor extends JobDefinitionProcessor {

    private static final String ACTION_ELEMENT = "action";

    /**
     * The scan base is this class's own package, and the scan also covers its subpackages.
     */
    private static final String ACTION_PROCESSORS_PACKAGE = WorkflowJobDefinitionProcessor.class.getPackage().getName();

    private final List<ActionProcessor> actionProcessors = new ArrayList<>();
    private final DefaultActionProcessor defaultActionProcessor;

    public WorkflowJobDefinitionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);

        // Passing false turns off Spring's default stereotype filters, so only classes carrying
        // @WorkflowAction become candidates.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AnnotationTypeFilter(WorkflowAction.class));
        actionProcessors.addAll(
                provider
                        .findCandidateComponents(ACTION_PROCESSORS_PACKAGE)
                        .stream()
                        .map(beanDefinition -> ClassUtils.resolveClassName(Objects.requireNonNull(beanDefinition.getBeanClassName()), getClass().getClassLoader()))
                        .filter(processorClass -> processorClass.getSuperclass().equals(ActionProcessor.class))
                        .filter(processorClass -> !processorClass.equals(DefaultActionProcessor.class))
                        .map(processorClass -> {
                            try {
                                // Each processor needs a (Document, Map) constructor and shares
                                // this instance's document and property values. Any reflective
                                // failure aborts construction with
                                // InstantiateActionProcessorException.
                                return (ActionProcessor) processorClass.getDeclaredConstructor(Document.class, Map.class).newInstance(document, targetPropertyValues);
                            } catch (Exception e) {
                                throw new InstantiateActionProcessorException(processorClass);
                            }
                        })
                        .collect(Collectors.toList())
        );

        defaultActionProcessor = new DefaultActionProcessor(document, targetPropertyValues);
    }

    @Override
    public List<UpdatedOozieJobProperty> processJobDefinition(Node jobDefinitionNode) {
        if(jobDefinitionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(jobDefinitionNode, jobDefinitionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        List<UpdatedOozieJobProperty> changedProperties = new ArrayList<>();
        Element jobDefinitionElement = (Element) jobDefinitionNode;
        // getElementsByTagName returns every descendant named action, in document order, nested
        // ones included.
        NodeList definitionChildNodes = jobDefinitionElement.getElementsByTagName(ACTION_ELEMENT);
        for (int i = 0; i < definitionChildNodes.getLength(); i++) {
            Node actionNode = definitionChildNodes.item(i);
            NodeList specificActionNodes = actionNode.getChildNodes();
            // Credentials are collected once per distinct processor per action, even when several
            // child elements dispatch to the same processor. For example, all unmatched element
            // names go to the default processor.
            Set<ActionProcessor> usedActionProcessors = new HashSet<>();
            for (int j = 0; j < specificActionNodes.getLength(); j++) {
                Node specificActionNode = specificActionNodes.item(j);
                // Text and comment children, such as indentation whitespace, are skipped.
                if (specificActionNode.getNodeType() == Node.ELEMENT_NODE) {
                    ActionProcessor actionProcessor = getActionProcessor(specificActionNode.getNodeName());
                    usedActionProcessors.add(actionProcessor);
                    actionProcessor.processAction(jobDefinitionNode, actionNode, specificActionNode);
                    changedProperties.addAll(actionProcessor.getUpdatedOozieJobProperties(specificActionNode));
                }
            }
            // This runs only after all child elements of the current action have been processed.
            for (ActionProcessor usedActionProcessor : usedActionProcessors) {
                changedProperties.addAll(usedActionProcessor.getUpdatedOozieCredentialsJobProperties(jobDefinitionNode));
            }
        }
        return changedProperties;
    }

    @Override
    public List<OozieActionType> getKnownOozieActionTypes(Node jobDefinitionNode) {
        if(jobDefinitionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(jobDefinitionNode, jobDefinitionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        List<OozieActionType> oozieActionTypes = new ArrayList<>();
        Element jobDefinitionElement = (Element) jobDefinitionNode;
        NodeList definitionChildNodes = jobDefinitionElement.getElementsByTagName(ACTION_ELEMENT);
        for (int i = 0; i < definitionChildNodes.getLength(); i++) {
            Node actionNode = definitionChildNodes.item(i);
            NodeList specificActionNodes = actionNode.getChildNodes();
            for (int j = 0; j < specificActionNodes.getLength(); j++) {
                Node specificActionNode = specificActionNodes.item(j);
                if (specificActionNode.getNodeType() == Node.ELEMENT_NODE) {
                    // Every element child is dispatched, not only the one naming the action type.
                    // Unmatched names therefore resolve to the default processor, whose DEFAULT
                    // type is filtered out below; duplicate types are kept.
                    ActionProcessor actionProcessor = getActionProcessor(specificActionNode.getNodeName());
                    oozieActionTypes.add(actionProcessor.getActionType());
                }
            }
        }
        return oozieActionTypes
                .stream()
                .filter(oozieActionType -> oozieActionType != OozieActionType.DEFAULT)
                .collect(Collectors.toList());
    }

    private ActionProcessor getActionProcessor(String nodeName) {
        // Matches the element name exactly and case-sensitively. If two processors report the same
        // name, the first in scan order wins; no match yields the default processor.
        return actionProcessors
                .stream()
                .filter(actionProcessor -> nodeName.equals(actionProcessor.getActionName()))
                .findFirst()
                .orElse(defaultActionProcessor);
    }

    @Override
    public String getJobTypeName() {
        return "workflow-app";
    }

    @Override
    public String getJobDefinitionUserVariable() {
        // This is the Oozie expression that resolves to the user running the workflow.
        return "wf:user()";
    }
}
