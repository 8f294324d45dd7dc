/*
 * Rewrites Oozie workflow-app definitions by sending every action to a matching ActionProcessor.
 * The constructor scans the package on the classpath for @WorkflowAction classes and keeps the
 * direct subclasses of ActionProcessor other than DefaultActionProcessor. It builds each one with
 * the shared document and target property values, plus a DefaultActionProcessor as fallback.
 * processJobDefinition walks every action element and dispatches each element child by tag name,
 * collecting the updated job properties. It then adds credential properties once per distinct
 * processor used in that action.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.UpdatedOozieJobProperty;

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

/**
 * Use action processor classes to process workflow definition actions
 */
public class WorkflowJobDefinitionProcessor extends JobDefinitionProcessor {
    private static final String ACTION_ELEMENT = "action";
    private static final String ACTION_PROCESSORS_PACKAGE = "com.wellerix.migration.cma.plugins.pc.transitions.correction";

    /**
     * Filled in classpath-scan order; when two processors report the same action name, the first
     * one in this list wins.
     */
    private final List<ActionProcessor> actionProcessors = new ArrayList<>();
    private final DefaultActionProcessor defaultActionProcessor;

    public WorkflowJobDefinitionProcessor(Document document,
                                          Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
        // With default filters turned off, only classes carrying @WorkflowAction are candidates.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AnnotationTypeFilter(WorkflowAction.class));

        // getSuperclass() equality keeps only direct subclasses of ActionProcessor; a class
        // extending another processor is skipped even when annotated.
        actionProcessors.addAll(provider.findCandidateComponents(ACTION_PROCESSORS_PACKAGE)
                .stream()
                .map(beanDefinition ->
                        ClassUtils.resolveClassName(Objects.requireNonNull(beanDefinition.getBeanClassName()), getClass().getClassLoader()))
                .filter(processorClass -> processorClass.getSuperclass().equals(ActionProcessor.class))
                .filter(processorClass -> !processorClass.equals(DefaultActionProcessor.class))
                .map(processorClass -> {
                    try {
                        // Each processor needs a (Document, Map) constructor; any reflective
                        // failure is rethrown as InstantiateActionProcessorException, which aborts
                        // building this processor.
                        return (ActionProcessor) processorClass.getDeclaredConstructor(Document.class, Map.class).newInstance(document, targetPropertyValues);
                    } catch (Exception e) {
                        throw new InstantiateActionProcessorException(processorClass);
                    }
                })
                .collect(Collectors.toList()));

        // Created here because the scan above filters it out; it handles every child element name
        // that no scanned processor claims.
        defaultActionProcessor = new DefaultActionProcessor(document, targetPropertyValues);
    }

    @Override
    public List<UpdatedOozieJobProperty> processJobDefinition(Node jobDefinitionNode) {
        if (jobDefinitionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(jobDefinitionNode, jobDefinitionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        List<UpdatedOozieJobProperty> changedProperties = new ArrayList<>();
        Element jobDefinitionElement = (Element) jobDefinitionNode;
        // Returns every descendant "action" element in document order, including nested ones, not
        // just direct children.
        NodeList definitionChildNodes = jobDefinitionElement.getElementsByTagName(ACTION_ELEMENT);
        for (int i = 0; i < definitionChildNodes.getLength(); i++) {
            Node actionNode = definitionChildNodes.item(i);
            NodeList specificActionNodes = actionNode.getChildNodes();
            // A set, so a processor that handles several children of one action adds its
            // credential properties only once for that action.
            Set<ActionProcessor> usedActionProcessors = new HashSet<>();
            for (int j = 0; j < specificActionNodes.getLength(); j++) {
                Node specificActionNode = specificActionNodes.item(j);
                // Text, whitespace and comment children are skipped; only elements are dispatched.
                if (specificActionNode.getNodeType() == Node.ELEMENT_NODE) {
                    var actionProcessor = getActionProcessor(specificActionNode.getNodeName());
                    usedActionProcessors.add(actionProcessor);
                    actionProcessor.processAction(jobDefinitionNode, actionNode, specificActionNode);
                    // Updated properties are read only after processAction has changed the node.
                    changedProperties.addAll(actionProcessor.getUpdatedOozieJobProperties(specificActionNode));
                }
            }
            for (var usedActionProcessor : usedActionProcessors) {
                changedProperties.addAll(usedActionProcessor.getUpdatedOozieCredentialsJobProperties(jobDefinitionNode));
            }
        }
        return changedProperties;
    }

    /**
     * Matches the exact, case-sensitive element name and never returns null, because the default
     * processor is the fallback.
     */
    private ActionProcessor getActionProcessor(String nodeName) {
        return actionProcessors.stream()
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
        return "wf:user()";
    }
}
