package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.UpdatedOozieJobProperty;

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
 * Abstract class to process one Oozie action.
 */

public abstract class ActionProcessor {

    private static final String NAMENODE_ELEMENT = "name-node";
    private static final String RESOURCE_MANAGER_ELEMENT = "resource-manager";
    private static final String PREPARE_ELEMENT = "prepare";
    private static final String CONFIGURATION_ELEMENT = "configuration";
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
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{.+?\\}");
    private static final Pattern ONLY_VARIABLE_PATTERN = Pattern.compile("^\\$\\{[^\\$\\{\\}]+\\}$");

    protected final Document document;
    protected final Map<JobDefinitionPropertyType, String> targetPropertyValues;

    protected ActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyJsonElements) {
        this.document = document;
        this.targetPropertyValues = targetPropertyJsonElements;
    }

    /**
     * Takes the Oozie action and its corresponding Oozie job definition node and processes the action.
     * It also takes a specific Oozie action node.
     * @param jobDefinitionNode node corresponding to the job definition (workflow, coordinator and bundle).
     * @param actionNode node corresponding to the generic action.
     * @param specificActionNode node corresponding to the specific action.
     */
    public void processAction(Node jobDefinitionNode, Node actionNode, Node specificActionNode) {
        // Literal name-node and resource-manager values are overwritten first; a value that is
        // only a variable is left as is and handled by replaceNamenodeProperty at the end.
        processSingleElementValue(specificActionNode, NAMENODE_ELEMENT, getNameNodePropertyValue());
        processSingleElementValue(specificActionNode, RESOURCE_MANAGER_ELEMENT, getResourceManagerPropertyValue());
        processPrepareElement(specificActionNode);
        processConfigurationElement(specificActionNode);
        // Path elements are rewritten and flagged before the namenode variable is substituted, so
        // "${nameNode}/x" is still seen as a mixed value when deciding on the warning comment.
        findAndProcessPathElements(specificActionNode, JOB_XML_ELEMENT);
        findAndProcessPathElements(specificActionNode, FILE_ELEMENT);
        findAndProcessPathElements(specificActionNode, ARCHIVE_ELEMENT);
        replaceNamenodeProperty(specificActionNode);
    }

    /**
     * Replaces the Namenode variable(s) in the Oozie action/definition.
     * @param specificActionNode the action being processed.
     */
    public void replaceNamenodeProperty(Node specificActionNode) {
        // Nothing is substituted unless a target base path exists and name-node holds exactly one
        // variable such as "${nameNode}".
        String s3Path = getTargetCloudStorageBasePath();
        String namenodePropertyName = getVariableOnlyName(specificActionNode, NAMENODE_ELEMENT);
        if (s3Path == null || namenodePropertyName == null) {
            return;
        }
        replaceNamenodePropertyElement(specificActionNode, namenodePropertyName, s3Path);
    }

    /**
     * Hunts for HDFS namenode variable(s) recursively inside an Oozie action.
     * @param node the action being processed.
     * @param namenodePropertyName the namenode variable that is being replaced.
     * @param s3Path the target s3 path that will replace the namenode variable.
     */
    private void replaceNamenodePropertyElement(Node node, String namenodePropertyName, String s3Path) {
        NodeList childNodes = node.getChildNodes();
        // The name-node element keeps its variable; only references to it elsewhere in the action
        // are rewritten.
        if (node.getNodeName().equals(NAMENODE_ELEMENT)) {
            return;
        }
        // Only leaf nodes have their text replaced, because setting the text content of an element
        // with children would remove those children.
        if (childNodes.getLength() == 0) {
            node.setTextContent(node.getTextContent()
                    .replaceAll("\\$\\{" + namenodePropertyName + "\\}", s3Path));
        }
        // Attributes are handled at every level, not only at the leaves.
        replaceNamenodePropertyAttributes(node, namenodePropertyName, s3Path);
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            replaceNamenodePropertyElement(childNode, namenodePropertyName, s3Path);
        }
    }

    /**
     * Hunts for HDFS namenode variable(s) in the attributes of a node and replaces it
     * @param node the action being processed.
     * @param namenodePropertyName the namenode variable that is being replaced.
     * @param s3Path the target s3 path that will replace the namenode variable.
     */
    private void replaceNamenodePropertyAttributes(Node node, String namenodePropertyName, String s3Path) {
        NamedNodeMap attributes = node.getAttributes();
        // getAttributes returns null for nodes that are not elements, such as text and comments.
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
     * Stores the name and s3 converted value of the variables (nameNode and resourceManager) used to call
     * an Oozie job.
     * @param specificActionNode the action being processed.
     * @return list of the name and s3 converted values of the variables (nameNode and resourceManager) used to call
     *         an Oozie job.
     */
    public List<UpdatedOozieJobProperty> getUpdatedOozieJobProperties(Node specificActionNode) {
        List<UpdatedOozieJobProperty> updatedOozieJobProperties = new ArrayList<>();
        String nnVariableName = getVariableOnlyName(specificActionNode, NAMENODE_ELEMENT);
        String nnUpdatedValue = getNameNodePropertyValue();
        // An entry is added only when name-node is a lone variable and a target value is
        // configured.
        if (nnVariableName != null && nnUpdatedValue != null) {
            updatedOozieJobProperties.add(
                    new UpdatedOozieJobProperty(JobDefinitionPropertyType.NAMENODE,
                            nnVariableName, nnUpdatedValue)
            );
        }
        String rmVariableName = getVariableOnlyName(specificActionNode, RESOURCE_MANAGER_ELEMENT);
        String rmUpdatedValue = getResourceManagerPropertyValue();
        if (rmVariableName != null && rmUpdatedValue != null) {
            updatedOozieJobProperties.add(
                    new UpdatedOozieJobProperty(JobDefinitionPropertyType.RESOURCEMANAGER,
                            rmVariableName, rmUpdatedValue)
            );
        }
        return updatedOozieJobProperties;
    }

    /**
     * Stores the credentials (if any) as Oozie job properties of an Oozie job definition.
     * @param jobDefinition the Oozie Job definition being processed.
     * @return List of fake Oozie properties corresponding to the credentials used in the job.
     */
    public List<UpdatedOozieJobProperty> getUpdatedOozieCredentialsJobProperties(Node jobDefinition) {
        // The base processor reports no credential properties.
        return new ArrayList<>();
    }

    /**
     * The name of this Oozie action.
     * @return the name of this Oozie action.
     */
    public abstract String getActionName();

    /**
     * Returns the name of the variable for HDFS properties.
     * @param actionNode the action being processed.
     * @param tagName the tag we are looking for.
     * @return the name of the variable for HDFS properties.
     */
    @Nullable
    protected String getVariableOnlyName(Node actionNode, String tagName) {
        Node nodeToChange = getSingleElement(actionNode, tagName);
        if (nodeToChange != null) {
            String nodeValue = nodeToChange.getTextContent();
            if (containsVariableOnly(nodeValue)) {
                // Strips the leading "${" and the trailing "}": "${nameNode}" gives "nameNode".
                return nodeValue.substring(2, nodeValue.length() - 1);
            }
        }
        return null;
    }

    /**
     * Processes all the path elements inside the prepare Oozie element.
     * @param actionNode the action being processed.
     */
    protected void processPrepareElement(Node actionNode) {
        Node prepareNode = getSingleElement(actionNode, PREPARE_ELEMENT);
        if (prepareNode == null) {
            return;
        }
        NodeList prepareOperations = prepareNode.getChildNodes();
        for (int i = 0; i < prepareOperations.getLength(); i++) {
            Node prepareOperation = prepareOperations.item(i);
            // Whitespace text, comments and operations other than mkdir and delete are skipped.
            if (prepareOperation.getNodeType() != Node.ELEMENT_NODE
                    || !PREPARE_OPERATIONS.contains(prepareOperation.getNodeName())) {
                continue;
            }
            NamedNodeMap prepareAttributes = prepareOperation.getAttributes();
            // This is null when the operation has no path attribute, and both calls below then do
            // nothing.
            Node pathNode = prepareAttributes.getNamedItem("path");
            processPathElement(pathNode);
            if (commentPathElementIfNeeded(pathNode, prepareOperation)) {
                // The inserted comment shifts the current operation one position forward; skip past it
                i++;
            }
        }
    }

    /**
     * Processes all the path attributes of a type of Oozie element.
     *
     * @param parentalNode the parent of the nodes being processed.
     * @param elementName the name of the tag we are looking for.
     */
    protected void findAndProcessPathElements(Node parentalNode, String elementName) {
        // getElementsByTagName matches every descendant with this tag, not only direct children.
        List<Node> nodes = getMultipleElements(parentalNode, elementName);
        for (Node node : nodes) {
            processPathElement(node);
            // The warning goes directly before the element whose value is mixed.
            commentPathElementIfNeeded(node, node);
        }
    }

    /**
     * Processes a single path attribute of a type of Oozie element.
     *
     * @param parentalNode the parent of the nodes being processed.
     * @param elementName the name of the tag we are looking for.
     */
    protected void findAndProcessPathElement(Node parentalNode, String elementName) {
        Node node = getSingleElement(parentalNode, elementName);
        if (node != null) {
            processPathElement(node);
            commentPathElementIfNeeded(node, node);
        }
    }

    /**
     * Processes a path attribute of a type of Oozie element and update its value.
     *
     * @param pathNode the element to process.
     */
    protected void processPathElement(Node pathNode) {
        if (pathNode != null) {
            String pathValue = pathNode.getTextContent();
            if (pathValue != null) {
                pathNode.setTextContent(processPathValue(pathValue));
            }
        }
    }

    /**
     * Add a comment when the pathNode is a mixture of old and new values before the nodeToCommentBefore value.
     * @param pathNode the element being checked.
     * @param nodeToCommentBefore the element which we want the comment to be added before.
     * @return True is pathNode is mixed value, false otherwise.
     */
    protected boolean commentPathElementIfNeeded(Node pathNode, Node nodeToCommentBefore) {
        if (pathNode != null) {
            String pathValue = pathNode.getTextContent();
            String s3Path = getTargetCloudStorageBasePath();
            // A value already under the target base path is never flagged. With a target base path
            // set, "${wfDir}/lib" is flagged and "/user/a" is not.
            if (pathValue != null && s3Path != null && !pathValue.startsWith(s3Path) && isPathMixedValue(pathValue)) {
                addComment(WARNING_COMMENT, nodeToCommentBefore);
                return true;
            }
        }
        return false;
    }

    /**
     * Processes the configuration elements from an action.
     * @param actionNode the action being processed.
     */
    protected void processConfigurationElement(Node actionNode) {
        Node configurationNode = getSingleElement(actionNode, CONFIGURATION_ELEMENT);
        if (configurationNode == null) {
            return;
        }
        // A present configuration element always gets the warning, whatever its content.
        addComment(WARNING_COMMENT, configurationNode);
    }

    /**
     * Updates the path contained in a path attribute from an Oozie element to the new storage.
     * @param pathValue the path to process.
     * @return the updated path.
     */
    protected String processPathValue(String pathValue) {
        String processedValue = pathValue;
        String s3Path = getTargetCloudStorageBasePath();
        // Without a target base path, values are returned unchanged.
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

    /**
     * Detects is the path is mixed value, meaning that it contains a mixture of variables and HDFS values.
     * @param pathValue the path to process.
     * @return true if is mixed value, false otherwise.
     */
    protected boolean isPathMixedValue(String pathValue) {
        Matcher variablesMatch = VARIABLE_PATTERN.matcher(pathValue);
        int variablesLength = 0;
        while (variablesMatch.find()) {
            variablesLength += variablesMatch.group().length();
        }
        // Mixed means at least one variable plus some literal text. "${a}" alone gives 4 = 4 and
        // is not mixed; "${wf}/lib" gives 5 < 9 and is mixed.
        return variablesLength > 0 && variablesLength < pathValue.length();
    }

    /**
     * Gets the element node from the Oozie action node.
     * @param actionNode the action being processed.
     * @param tagName the tag we are looking for.
     * @return the element searched for, null if no element has been found.
     */
    @Nullable
    protected Node getSingleElement(Node actionNode, String tagName) {
        // Throws for non-element nodes. The search covers all descendants, and more than one match
        // throws instead of picking one.
        if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element actionElement = (Element) actionNode;
        NodeList nodesToChange = actionElement.getElementsByTagName(tagName);
        if (nodesToChange.getLength() > 1) {
            throw new InvalidChildNodesNumber(tagName, nodesToChange.getLength(), 1);
        }
        if (nodesToChange.getLength() == 1) {
            return nodesToChange.item(0);
        }
        return null;
    }

    /**
     * Gets all the element nodes from the Oozie action node.
     * @param actionNode the action being processed.
     * @param tagName the tag we are looking for.
     * @return the elements searched for.
     */
    protected List<Node> getMultipleElements(Node actionNode, String tagName) {
        if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element actionElement = (Element) actionNode;
        NodeList nodesToChange = actionElement.getElementsByTagName(tagName);
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < nodesToChange.getLength(); i++) {
            nodes.add(nodesToChange.item(i));
        }
        return nodes;
    }

    /**
     * Replaces the value from a low level Oozie element inside the parentalNode node.
     * @param parentalNode the element whose low level element we want to modify.
     * @param tagName the name of the element to modify.
     * @param newValue the new value that will replace the value to replace.
     */
    protected void processSingleElementValue(Node parentalNode, String tagName, String newValue) {
        // A missing target value leaves the element untouched.
        if (newValue == null) {
            return;
        }
        Node nodeToChange = getSingleElement(parentalNode, tagName);
        if (nodeToChange != null) {
            String nodeValue = nodeToChange.getTextContent();
            // Any value referencing a variable is kept, so only literal values are overwritten.
            if (!containsVariable(nodeValue)) {
                nodeToChange.setTextContent(newValue);
            }
        }
    }

    /**
     * Retrieves the credential of the workflow's credentials element.
     * @param specificActionNode the NodeType representing the whole Oozie workflow.
     * @param credentialTypeName the name of the credential type we are looking for.
     * @return the credential node whose "type" attribute matches, or null if none has been found.
     */
    @Nullable
    protected Node getCredentialByType(Node specificActionNode, String credentialTypeName) {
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

    /**
     * Creates a property element.
     * @param document XML representation about the Job definition being processed.
     * @param name the name of the property to create.
     * @param value the value of the property to create.
     * @return property element.
     */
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

    /**
     * Adds the name of a credential to the cred attribute of an Oozie action.
     * @param actionNode the action to update.
     * @param credentialName the new credential to included inside the cred attribute.
     */
    protected void addCredentialNameToActionAttribute(Node actionNode, String credentialName) {
        Element actionElement = (Element) actionNode;
        Attr actionCredAttr = actionElement.getAttributeNode(CREDENTIAL_ATTRIBUTE);
        if (actionCredAttr == null) {
            actionElement.setAttribute(CREDENTIAL_ATTRIBUTE, credentialName);
        } else {
            String credValue = actionCredAttr.getValue();
            // Names are trimmed before comparing, so "a, b" contains "b". The joined result has no
            // spaces: "a,b,c".
            List<String> existingCredentialNames = Arrays.stream(credValue.split(","))
                    .map(String::trim)
                    .collect(Collectors.toList());
            // An already listed credential is not added twice.
            if (existingCredentialNames.contains(credentialName)) {
                return;
            }
            existingCredentialNames.add(credentialName);
            actionCredAttr.setValue(String.join(",", existingCredentialNames));
        }
    }

    /**
     * Adds a comment before another node in the document.
     * @param commentContent the comment to insert.
     * @param nodeInsertBefore the node before we want the comment to be added.
     */
    protected void addComment(String commentContent, Node nodeInsertBefore) {
        Comment comment = document.createComment(commentContent);
        // The node must have a parent, since the comment is inserted into that parent.
        nodeInsertBefore.getParentNode().insertBefore(comment, nodeInsertBefore);
    }

    /**
     * Detects if the property value contains a variable.
     * @param propertyValue the text to check.
     * @return true if a variable was detected, false otherwise.
     */
    protected boolean containsVariable(String propertyValue) {
        // Any "${" counts, even without a closing brace.
        return propertyValue != null && propertyValue.contains("${");
    }

    /**
     * Detects if the property value contains variable only
     * @param propertyValue the text to check.
     * @return true if variable only was detected, false otherwise
     */
    protected boolean containsVariableOnly(String propertyValue) {
        // The whole value must be a single "${...}" with no nested "$", "{" or "}". "${a}${b}"
        // does not match.
        return ONLY_VARIABLE_PATTERN.matcher(propertyValue).matches();
    }

    /**
     * Retrieves from the target property elements a value representing the Namenode property value.
     * @return an a value representing the Namenode property value, or null if no such value has been found.
     */
    @Nullable
    protected String getNameNodePropertyValue() {
        return targetPropertyValues.get(JobDefinitionPropertyType.NAMENODE);
    }

    /**
     * Retrieves from the target property elements a value representing the Resource Manager property value.
     * @return an a value representing the Resource Manager property value, or null if no such value has been found.
     */
    @Nullable
    protected String getResourceManagerPropertyValue() {
        return targetPropertyValues.get(JobDefinitionPropertyType.RESOURCEMANAGER);
    }

    /**
     * Retrieves from the target property elements a value representing the target cloud storage.
     * @return an a value representing the target cloud storage, or null if no such value has been found.
     */
    @Nullable
    protected String getTargetCloudStorageBasePath() {
        return targetPropertyValues.get(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH);
    }

    /**
     * Equality depends only on the runtime class and the action name, so two instances of a class
     * returning a null name are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ActionProcessor that = (ActionProcessor) o;
        return new EqualsBuilder()
                .append(getActionName(), that.getActionName())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(getActionName())
                .toHashCode();
    }
}
