package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;

import jakarta.annotation.Nullable;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processes map-reduce actions.
 * <ul>
 *     <li>Adds {@code filesystem} type credentials to the {@code credentials} part of main workflow section.</li>
 *     <li>Adds {@code hadoop.security.credential.provider.path} property.</li>
 * </ul>
 */
@WorkflowAction
public class MapReduceActionProcessor extends ActionProcessor {

    private static final String CONFIGURATION_ELEMENT = "configuration";
    private static final String FILESYSTEM_CREDENTIAL_TYPE = "filesystem";
    private static final String FILESYSTEM_CREDENTIAL_NAME = "cloud-storage-credentials";
    private static final String FILESYSTEM_PATH_CREDENTIAL_PROPERTY = "filesystem.path";
    public static final String HADOOP_SECURITY_CREDENTIAL_PROVIDER_PATH = "hadoop.security.credential.provider.path";

    protected MapReduceActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    /**
     * Processes common part of oozie action, and
     * <ul>
     *     <li>Adds {@code filesystem} type credentials to the {@code credentials} part of main workflow section.</li>
     *     <li>Adds {@code hadoop.security.credential.provider.path} property from the target hadoop credential storage path.</li>
     * </ul>
     *
     * @param jobDefinition job definition node
     */
    @Override
    public void processAction(Node jobDefinition, Node actionNode, Node specificActionNode) {
        // Base processing runs first; then the credential is handled, then the configuration
        // property.
        super.processAction(jobDefinition, actionNode, specificActionNode);

        addYarnCloudStorageCredentials(jobDefinition, actionNode);
        addHadoopCredentialStorageProperty(actionNode);
    }

    @Override
    public OozieActionType getActionType() {
        return OozieActionType.MAPREDUCE;
    }

    /**
     * If provided hadoop credential storage is not empty, then adds the credential storage path to the existing
     * configuration element or creates new element and appends the credential storage property.
     * <p/>
     * If provided hadoop credential storage path is empty, then does nothing.
     *
     * @param actionNode the action node in job definition that we are processing
     */
    private void addHadoopCredentialStorageProperty(Node actionNode) {
        if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
        }

        String hadoopCredentialStoragePath = getHadoopCredentialStoragePath();
        // isEmpty treats null and "" alike. A whitespace-only path is not empty and is still
        // added.
        if (StringUtils.isEmpty(hadoopCredentialStoragePath)) {
            return;
        }

        // An existing configuration element is reused. A new one is appended as the last child of
        // the action.
        Node configurationNode = getSingleElement(actionNode, CONFIGURATION_ELEMENT);
        if (configurationNode == null) {
            configurationNode = document.createElement(CONFIGURATION_ELEMENT);
            actionNode.appendChild(configurationNode);
        }

        // Appended without checking for an existing property of the same name, so each call adds
        // another one.
        configurationNode.appendChild(createPropertyElement(document, HADOOP_SECURITY_CREDENTIAL_PROVIDER_PATH, hadoopCredentialStoragePath));
    }

    /**
     * Adds {@code filesystem} type credentials to the job definition.
     * <p/>
     * If there are existing {@code credentials} element:
     * <ul>
     *     <li>If credential with {@code filesystem} type exists: modify the values of existing properties,
     *     do not add new properties, leave the unknown properties as is.</li>
     *     <li>If credential with {@code filesystem} type does not exist: add the new credential element.</li>
     * </ul>
     * <p/>
     * If there is no {@code credentials} element: add it as the first child of the job definition and add credentials as child of new {@code credentials} element.
     * <p/>
     * Add new credential name to the specific action node attributes.
     *
     * @param jobDefinitionNode job definition node
     * @param actionNode        the action node in job definition that we are processing
     */
    private void addYarnCloudStorageCredentials(Node jobDefinitionNode, Node actionNode) {
        if (jobDefinitionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(jobDefinitionNode, jobDefinitionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element jobDefinitionElement = (Element) jobDefinitionNode;

        if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
        }

        Node credentialsNode;
        // The first credentials element found anywhere below the job definition is reused; if none
        // exists, one is inserted as the first child.
        NodeList credentialsList = jobDefinitionElement.getElementsByTagName("credentials");
        if (credentialsList.getLength() == 0) {
            Element credentialsElement = document.createElement("credentials");
            credentialsNode = jobDefinitionNode.insertBefore(credentialsElement, jobDefinitionNode.getFirstChild());
        } else {
            credentialsNode = credentialsList.item(0);
        }

        Node filesystemCredentialNode = getCredentialByType(jobDefinitionNode, FILESYSTEM_CREDENTIAL_TYPE);
        // The default name is used for a new credential and when an existing one has no name
        // attribute.
        String filesystemCredentialName = FILESYSTEM_CREDENTIAL_NAME;
        if (filesystemCredentialNode == null) {
            addFilesystemCredentialElement(credentialsNode);
        } else {
            Attr credentialNameAttribute = ((Element) filesystemCredentialNode).getAttributeNode("name");
            if (credentialNameAttribute != null) {
                filesystemCredentialName = credentialNameAttribute.getValue();
            }
            modifyExistingFilesystemCredentialElement(filesystemCredentialNode);
        }

        // The action references the credential in both branches.
        addCredentialNameToActionAttribute(actionNode, filesystemCredentialName);
    }

    /**
     * Adds {@code credential} element of filesystem type to credentials.
     *
     * @param credentialsNode {@code credentials} node
     */
    private void addFilesystemCredentialElement(Node credentialsNode) {
        Element filesystemCredentialElement = document.createElement("credential");
        filesystemCredentialElement.setAttribute("type", FILESYSTEM_CREDENTIAL_TYPE);
        filesystemCredentialElement.setAttribute("name", FILESYSTEM_CREDENTIAL_NAME);
        credentialsNode.appendChild(filesystemCredentialElement);
        filesystemCredentialElement.appendChild(
                createPropertyElement(document, FILESYSTEM_PATH_CREDENTIAL_PROPERTY, getTargetCloudStorageBasePath())
        );
    }

    /**
     * Modifies existing {@code filesystem} type credential properties: if property value does not contain variable and
     * property name equals {@link #FILESYSTEM_PATH_CREDENTIAL_PROPERTY}, then replaces it with target info.
     *
     * @param hive2CredentialNode filesystem type credential node
     */
    private void modifyExistingFilesystemCredentialElement(Node hive2CredentialNode) {
        Element hive2CredentialElement = (Element) hive2CredentialNode;
        NodeList propertiesList = hive2CredentialElement.getElementsByTagName("property");
        for (int i = 0; i < propertiesList.getLength(); i++) {
            Node propertyNode = propertiesList.item(i);
            Node nameNode = getSingleElement(propertyNode, "name");
            Node valueNode = getSingleElement(propertyNode, "value");
            // A malformed property gets a warning comment and is otherwise left as is.
            if (nameNode == null || valueNode == null) {
                addComment("CMA-Warning: replace the old values with the new", propertyNode);
                continue;
            }

            String propertyName = nameNode.getTextContent();
            String propertyValue = valueNode.getTextContent();

            // Only a filesystem.path value without a variable is replaced. If the target base path
            // is null, setTextContent leaves the value element empty.
            if (!containsVariable(propertyValue) && FILESYSTEM_PATH_CREDENTIAL_PROPERTY.equals(propertyName)) {
                String updatedValue = getTargetCloudStorageBasePath();
                valueNode.setTextContent(updatedValue);
            }
        }
    }

    @Nullable
    protected String getHadoopCredentialStoragePath() {
        return targetPropertyValues.get(JobDefinitionPropertyType.HADOOP_CREDENTIAL_STORAGE);
    }
}
