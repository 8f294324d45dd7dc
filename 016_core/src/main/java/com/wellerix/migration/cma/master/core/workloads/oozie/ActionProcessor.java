package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.UpdatedOozieJobProperty;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Super class for processing all known Oozie Actions.
 *
 * This class provide general logic related to Actions processing (extracting variables,
 * comments updating, etc.)
 *
 * Also this class encapsulates logic related to processing of a particular Action (all
 * children classes should implement logic related to processing of single
 * Oozie Action only).
 */
public abstract class ActionProcessor {

    /**
     * The name-node, resource-manager and configuration elements are found anywhere below the
     * action node, and each may appear at most once.
     */
    private static final String NAMENODE_ELEMENT = "name-node";

    private static final String RESOURCE_MANAGER_ELEMENT = "resource-manager";

    private static final String PREPARE_ELEMENT = "prepare";

    private static final String CONFIGURATION_ELEMENT = "configuration";

    /**
     * Only these child elements of prepare have their path attribute rewritten; any other child is
     * left as is.
     */
    private static final List<String> PREPARE_OPERATIONS = Arrays.asList("mkdir", "delete");

    private static final String JOB_XML_ELEMENT = "job-xml";

    private static final String FILE_ELEMENT = "file";

    private static final String ARCHIVE_ELEMENT = "archive";

    protected static final String CREDENTIALS_ELEMENT = "credentials";

    protected static final String CREDENTIAL_ELEMENT = "credential";

    protected static final String PROPERTY_ELEMENT = "property";

    protected static final String NAME_ELEMENT = "name";

    protected static final String VALUE_ELEMENT = "value";

    protected static final String CREDENTIAL_ATTRIBUTE = "cred";

    protected static final String TYPE_ATTRIBUTE = "type";

    protected static final String NAME_ATTRIBUTE = "name";

    public static final String WARNING_COMMENT = "CMA-Warning: replace the old values with the new";

    private static final Pattern HDFS_PATTERN = Pattern.compile("^hdfs://[^\\$\\s]*?(/.*)$");

    /**
     * The lazy match takes each ${...} on its own, so "${a}/${b}" gives two matches, not one.
     */
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{.+?\\}");

    /**
     * Matches a value that is exactly one variable, such as "${nameNode}". It does not match
     * "${a}/x" or "${a}${b}".
     */
    private static final Pattern ONLY_VARIABLE_PATTERN = Pattern.compile("^\\$\\{[^\\$\\{\\}]+\\}$");

    protected final Document document;

    protected final Map<JobDefinitionPropertyType, String>  targetPropertyValues;

    protected ActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        this.document = document;
        this.targetPropertyValues = targetPropertyValues;
    }

    /**
     * Parse Oozie Action and implement all required transformations over the document.
     *
     * Each implementation of the system should handle transformations for the single Oozie
     * action only.
     *
     * @param jobDefinitionNode node representing a job-definition element of the
     *                          Oozie job-definition XML.
     * @param actionNode action parental element node.
     * @param specificActionNode action specific node which should be processed.
     */
    public void processAction(Node jobDefinitionNode, Node actionNode, Node specificActionNode) {

        // Order matters. The name-node element is overwritten only when it holds a literal. Its
        // variable-only form must survive until replaceNamenodeProperty, which runs last and reads
        // that variable name.
        processSingleElementValue(specificActionNode, NAMENODE_ELEMENT, getNameNodePropertyValue());
        processSingleElementValue(specificActionNode, RESOURCE_MANAGER_ELEMENT, getResourceManagerPropertyValue());
        processPrepareElement(specificActionNode);
        processConfigurationElement(specificActionNode);
        // Paths are rewritten and warnings are decided on the text as it stands before the
        // name-node variable is substituted below.
        findAndProcessPathElements(specificActionNode, JOB_XML_ELEMENT);
        findAndProcessPathElements(specificActionNode, FILE_ELEMENT);
        findAndProcessPathElements(specificActionNode, ARCHIVE_ELEMENT);
        replaceNamenodeProperty(specificActionNode);
    }

    /**
     * Recursively replace the name-node variable in the elements and their attributes
     * with the target cloud storage base path
     */
    public void replaceNamenodeProperty(Node specificActionNode) {
        String s3Path = getTargetCloudStorageBasePath();
        // Null unless the name-node element holds exactly one variable. With no base path or no
        // such variable, nothing is replaced.
        String namenodePropertyName = getVariableOnlyName(specificActionNode, NAMENODE_ELEMENT);
        if (s3Path == null || namenodePropertyName == null) {
            return;
        }
        replaceNamenodePropertyElement(specificActionNode, namenodePropertyName, s3Path);
    }

    /**
     * Recursively Traverse the node and replace variables with the new values
     */
    private void replaceNamenodePropertyElement(Node node, String namenodePropertyName, String s3Path) {
        NodeList childNodes = node.getChildNodes();
        // Leaves the name-node element itself unchanged, so it keeps its variable and later
        // getVariableOnlyName calls still find it.
        if (node.getNodeName().equals(NAMENODE_ELEMENT)) {
            return;
        }
        // Only leaf nodes are rewritten, such as text, comments or empty elements. Calling
        // setTextContent on an element with children would replace those children.
        if (childNodes.getLength() == 0) {
            node.setTextContent(node.getTextContent()
                    .replaceAll("\\$\\{" + namenodePropertyName + "\\}", s3Path));
        }
        replaceNamenodePropertyAttributes(node, namenodePropertyName, s3Path);
        for (int i = 0; i < childNodes.getLength(); i++) {
            replaceNamenodePropertyElement(childNodes.item(i), namenodePropertyName, s3Path);
        }
    }

    private void replaceNamenodePropertyAttributes(Node node, String namenodePropertyName, String s3Path) {
        NamedNodeMap attributes = node.getAttributes();
        // Null for every node that is not an element.
        if (attributes == null || attributes.getLength() == 0) {
            return;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            attribute.setTextContent(attribute.getTextContent()
                    .replaceAll("\\$\\{" + namenodePropertyName + "\\}", s3Path));
        }
    }

    /**
     * Process specific action and extract list of updated properties related to the particular
     * {@link ActionProcessor} state class. Based on the provide started actionNode the function
     * identifies whether there are any variables which should be updated.
     *
     * Actions' implementations should override this method to handle action specific logic.
     *
     * @param specificActionNode particular action node instance which should
     *                                                   be processed.
     * @return the list of updated properties which were extracted from Oozie Action.
     */
    public List<UpdatedOozieJobProperty> getUpdatedOozieJobProperties(Node specificActionNode) {
        // A property is reported only when the element holds a single variable and a target value
        // is configured. For example, name-node "${nameNode}" gives NAMENODE, "nameNode" and the
        // target value.
        List<UpdatedOozieJobProperty> updatedOozieJobProperties = new ArrayList<>();

        // process name-node element
        String nnVariableName = getVariableOnlyName(specificActionNode, NAMENODE_ELEMENT);
        String nnUpdatedValue = getNameNodePropertyValue();
        if (nnVariableName != null && nnUpdatedValue != null) {
            updatedOozieJobProperties.add(new UpdatedOozieJobProperty(
                    JobDefinitionPropertyType.NAMENODE, nnVariableName, nnUpdatedValue));
        }

        // process resource-manager element
        String rmVariableName = getVariableOnlyName(specificActionNode, RESOURCE_MANAGER_ELEMENT);
        String rmUpdatedValue = getResourceManagerPropertyValue();
        if (rmVariableName != null && rmUpdatedValue != null) {
            updatedOozieJobProperties.add(new UpdatedOozieJobProperty(
                    JobDefinitionPropertyType.RESOURCEMANAGER, rmVariableName, rmUpdatedValue));
        }

        return updatedOozieJobProperties;
    }

    /**
     * Process Job definition credentials section and extract list of updated properties related to the particular
     * {@link ActionProcessor} state class.
     *
     * Actions' implementations should override this method to handle action specific logic.
     *
     * @param jobDefinition job definition element instance which contain global properties.
     * @return the list of updated properties which were extracted from Oozie Action.
     */
    public List<UpdatedOozieJobProperty> getUpdatedOozieCredentialsJobProperties(Node jobDefinition) {
        return new ArrayList<>();
    }

    public abstract OozieActionType getActionType();

    /**
     * Return action name based on the current state action type. If action type is null then
     * action name is null as well.
     *
     * @return action name based on the current state action type.
     */
    public String getActionName() {
        OozieActionType oozieActionType = getActionType();
        // A null action type gives a null name.
        return oozieActionType == null ? null : oozieActionType.getActionName();
    }

    @Nullable
    protected String getVariableOnlyName(Node actionNode, String tagName) {
        Node nodeToChange = getSingleElement(actionNode, tagName);
        if (nodeToChange != null) {
            String nodeValue = nodeToChange.getTextContent();
            if (containsVariableOnly(nodeValue)) {
                // Strips the leading "${" and the trailing "}": "${nameNode}" becomes "nameNode".
                return nodeValue.substring(2, nodeValue.length() - 1);
            }
        }

        return null;
    }

    protected void processPrepareElement(Node actionNode) {
        Node prepareNode = getSingleElement(actionNode, PREPARE_ELEMENT);
        if (prepareNode == null) {
            return;
        }

        NodeList prepareOperations = prepareNode.getChildNodes();
        for (int i = 0; i < prepareOperations.getLength(); i++) {
            Node prepareOperation = prepareOperations.item(i);

            if (prepareOperation.getNodeType() == Node.ELEMENT_NODE &&
                    PREPARE_OPERATIONS.contains(prepareOperation.getNodeName())) {
                NamedNodeMap prepareAttributes = prepareOperation.getAttributes();
                // Null when the operation has no path attribute; both calls below accept null.
                Node pathNode = prepareAttributes.getNamedItem("path");

                processPathElement(pathNode);
                // The comment goes in at index i of the live child list and pushes the operation
                // to i + 1. Skipping it stops the same operation from being visited, and
                // commented, again.
                if (commentPathElementIfNeeded(pathNode, prepareOperation)) {
                    // bypass added element
                    i++;
                }
            }
        }
    }

    protected void findAndProcessPathElements(Node parentalNode, String elementName) {
        // Matches at any depth, not only direct children. The copy into a list keeps inserted
        // comments from shifting the loop.
        List<Node> nodes = getMultipleElements(parentalNode, elementName);
        for (Node node : nodes) {
            processPathElement(node);
            commentPathElementIfNeeded(node, node);
        }
    }

    protected void findAndProcessPathElement(Node parentalNode, String elementName) {
        Node node = getSingleElement(parentalNode, elementName);
        if (node != null) {
            processPathElement(node);
            commentPathElementIfNeeded(node, node);
        }
    }

    protected void processPathElement(Node pathNode) {
        if (pathNode != null) {
            String pathValue = pathNode.getTextContent();
            if (pathValue != null) {
                pathNode.setTextContent(processPathValue(pathValue));
            }
        }
    }

    /**
     * Add a warning comment before nodeToCommentBefore if the path of pathNode mixes
     * variables with other text and doesn't start with the target cloud storage base path
     *
     * @param pathNode the node holding the path value
     * @param nodeToCommentBefore a node before which the comment will be added
     * @return true, a comment was inserted, false - o/w
     */
    protected boolean commentPathElementIfNeeded(Node pathNode, Node nodeToCommentBefore) {
        if (pathNode != null) {
            String pathValue = pathNode.getTextContent();
            String s3Path = getTargetCloudStorageBasePath();
            // Warns only about mixed values such as "${wfDir}/lib". A pure literal "/lib", a
            // single "${wfDir}" or a value already under the base path gets no comment.
            if (pathValue != null && s3Path != null && !pathValue.startsWith(s3Path) && isPathMixedValue(pathValue)) {
                addComment(WARNING_COMMENT, nodeToCommentBefore);
                return true;
            }
        }
        return false;
    }

    protected void processConfigurationElement(Node actionNode) {
        Node configurationNode = getSingleElement(actionNode, CONFIGURATION_ELEMENT);
        if (configurationNode == null) {
            return;
        }

        // Any configuration element gets the warning, whatever it contains.
        addComment(WARNING_COMMENT, configurationNode);
    }

    protected String processPathValue(String pathValue) {
        String processedValue = pathValue;
        String s3Path = getTargetCloudStorageBasePath();
        if (s3Path == null) {
            return processedValue;
        }

        Matcher hdfsMatcher = HDFS_PATTERN.matcher(pathValue);
        if (pathValue.startsWith("/")) {
            processedValue = getTargetCloudStorageBasePath() + pathValue;
        } else if (hdfsMatcher.matches()) {
            processedValue = getTargetCloudStorageBasePath() + hdfsMatcher.group(1);
        }

        return processedValue;
    }

    protected boolean isPathMixedValue(String pathValue) {
        Matcher variablesMatch = VARIABLE_PATTERN.matcher(pathValue);

        int variablesLength = 0;
        while (variablesMatch.find()) {
            variablesLength += variablesMatch.group().length();
        }

        // True when variables cover part but not all of the value. "${a}/b" gives 4 < 6, which is
        // true. "${a}${b}" gives 8 of 8, which is false.
        return (variablesLength > 0) && (variablesLength < pathValue.length());
    }

    @Nullable
    protected Node getSingleElement(Node actionNode, String tagName) {
        Node nodeToChange = null;

        // Callers must pass an element node, otherwise this throws.
        if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element actionElement = (Element)actionNode;
        NodeList nodesToChange = actionElement.getElementsByTagName(tagName);
        // Nested elements with the same tag also count, so a second match anywhere below throws
        // instead of one being picked.
        if (nodesToChange.getLength() > 1) {
            throw new InvalidChildNodesNumber(tagName, nodesToChange.getLength(), 1);
        }

        if (nodesToChange.getLength() == 1) {
            nodeToChange = nodesToChange.item(0);
        }

        return nodeToChange;
    }

    protected List<Node> getMultipleElements(Node actionNode, String tagName) {
        if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element actionElement = (Element)actionNode;
        NodeList nodesToChange = actionElement.getElementsByTagName(tagName);
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < nodesToChange.getLength(); i++) {
            nodes.add(nodesToChange.item(i));
        }

        return nodes;
    }

    protected void processSingleElementValue(Node parentalNode, String tagName, String newValue) {
        if (newValue == null) {
            // no need to process the entity
            return;
        }

        Node nodeToChange = getSingleElement(parentalNode, tagName);
        if (nodeToChange != null) {
            String nodeValue = nodeToChange.getTextContent();
            // A value holding a variable is left as is. Only literal values are overwritten with
            // the target value.
            if (!containsVariable(nodeValue)) {
                nodeToChange.setTextContent(newValue);
            }
        }
    }

    /**
     * Iterate on node credentials
     * find the right credential
     * @param specificActionNode node containing the credentials element
     * @param credentialTypeName type attribute
     * @return credential node or null, if not found
     */
    @Nullable
    protected Node getCredentialByType(Node specificActionNode, String credentialTypeName) {
        // Returns the first credential whose type attribute equals the given name.
        if (specificActionNode == null || credentialTypeName == null) {
            return null;
        }
        Node credentials = getSingleElement(specificActionNode, CREDENTIALS_ELEMENT);
        if (credentials != null) {
            Element credentialsElement = (Element) credentials;
            NodeList credentialList = credentialsElement.getElementsByTagName(CREDENTIAL_ELEMENT);

            for (int i = 0; i < credentialList.getLength(); i++) {
                Node credentialNode = credentialList.item(i);
                NamedNodeMap credentialAttributes = credentialNode.getAttributes();
                Node credentialType = credentialAttributes.getNamedItem(TYPE_ATTRIBUTE);
                if (credentialTypeName.equals(credentialType.getNodeValue())) {
                    return credentialNode;
                }
            }
        }
        return null;
    }

    protected Element createPropertyElement(Document document, String name, String value) {
        Element propertyElement = document.createElement(PROPERTY_ELEMENT);
        Element nameElement = document.createElement(NAME_ELEMENT);
        nameElement.setTextContent(name);
        Element valueElement = document.createElement(VALUE_ELEMENT);
        valueElement.setTextContent(value);
        propertyElement.appendChild(nameElement);
        propertyElement.appendChild(valueElement);

        return propertyElement;
    }

    protected void addCredentialNameToActionAttribute(Node actionNode, String credentialName) {
        Element actionElement = (Element) actionNode;
        Attr actionCredAttr = actionElement.getAttributeNode(CREDENTIAL_ATTRIBUTE);
        if (actionCredAttr == null) {
            actionElement.setAttribute(CREDENTIAL_ATTRIBUTE, credentialName);
        } else {
            String credValue = actionCredAttr.getValue();
            // "a, b" becomes [a, b]. Adding "c" writes "a,b,c" with the spaces dropped. A name
            // already present leaves the attribute unchanged.
            List<String> existingCredentialNames = Arrays.stream(credValue.split(","))
                    .map(String::trim)
                    .collect(Collectors.toList());
            if (existingCredentialNames.contains(credentialName)) {
                return;
            }
            existingCredentialNames.add(credentialName);
            actionCredAttr.setValue(String.join(",", existingCredentialNames));
        }
    }

    protected void addComment(String commentContent, Node nodeInsertBefore) {
        Comment comment = document.createComment(commentContent);
        // The node must have a parent. The comment is created from this processor's document, so
        // the node must belong to that same document.
        nodeInsertBefore.getParentNode()
                .insertBefore(comment, nodeInsertBefore);
    }

    protected boolean containsVariable(String propertyValue) {
        return propertyValue != null && propertyValue.contains("${");
    }

    protected boolean containsVariableOnly(String propertyValue) {
        return ONLY_VARIABLE_PATTERN.matcher(propertyValue).matches();
    }

    @Nullable
    protected String getNameNodePropertyValue() {
        return targetPropertyValues.get(JobDefinitionPropertyType.NAMENODE);
    }

    @Nullable
    protected String getResourceManagerPropertyValue() {
        return targetPropertyValues.get(JobDefinitionPropertyType.RESOURCEMANAGER);
    }

    @Nullable
    protected String getTargetCloudStorageBasePath() {
        return targetPropertyValues.get(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionProcessor that = (ActionProcessor) o;

        return new EqualsBuilder()
                .append(getActionName(), that.getActionName())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd seed numbers. The hash uses the same field as equals.
        return new HashCodeBuilder(17, 37)
                .append(getActionName())
                .toHashCode();
    }
}
