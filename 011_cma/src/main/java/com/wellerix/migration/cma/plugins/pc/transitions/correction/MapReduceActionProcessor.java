/*
 * Rewrites map-reduce workflow actions in a DOM document after the inherited action processing. It
 * first makes sure the workflow's credentials block holds a filesystem-type credential, creating
 * the block at the start of the job definition if needed. filesystem.path is set to the target
 * cloud storage base path, and the credential's name is added to the action. If a Hadoop
 * credential storage path is configured, it then adds a hadoop.security.credential.provider.path
 * property to the action's configuration element, creating that element when absent.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;

import jakarta.annotation.Nullable;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Responsible to delta-fix MapReduce Action properties
 */
@WorkflowAction
public class MapReduceActionProcessor extends ActionProcessor {
  private static final String CONFIGURATION_ELEMENT = "configuration";
  private static final String FILESYSTEM_CREDENTIAL_TYPE = "filesystem";

  private static final String FILESYSTEM_CREDENTIAL_NAME = "cloud-storage-credentials";

  private static final String FILESYSTEM_PATH_CREDENTIAL_PROPERTY = "filesystem.path";

  public static final String HADOOP_SECURITY_CREDENTIAL_PROVIDER_PATH = "hadoop.security.credential.provider.path";

  /**
   * Protected, so instances are created from this package or by subclasses.
   */
  protected MapReduceActionProcessor(Document document,
                                     Map<JobDefinitionPropertyType, String> targetPropertyValues) {
    super(document, targetPropertyValues);
  }

  @Override
  public void processAction(Node jobDefinitionNode, Node actionNode, Node specificActionNode) {
    super.processAction(jobDefinitionNode, actionNode, specificActionNode);

    addYarnCloudStorageCredentials(jobDefinitionNode, actionNode);
    addHadoopCredentialStorageProperty(actionNode);
  }

  private void addHadoopCredentialStorageProperty(Node actionNode) {
    if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
      throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
    }

    String hadoopCredentialStoragePath = getHadoopCredentialStoragePath();
    // Null or empty storage path means no configuration property is added and the action is left
    // as it is.
    if (StringUtils.isEmpty(hadoopCredentialStoragePath)) {
      return;
    }

    // When the action has no configuration element, a new one is appended as the action's last
    // child.
    Node configurationNode = getSingleElement(actionNode, CONFIGURATION_ELEMENT);
    if (configurationNode == null) {
      configurationNode = document.createElement(CONFIGURATION_ELEMENT);
      actionNode.appendChild(configurationNode);
    }

    configurationNode.appendChild(createPropertyElement(document, HADOOP_SECURITY_CREDENTIAL_PROVIDER_PATH, hadoopCredentialStoragePath));
  }

  private void addYarnCloudStorageCredentials(Node jobDefinitionNode, Node actionNode) {
    // Both nodes must be elements, otherwise NodeIsInvalidTypeException is thrown before the
    // document is changed.
    if (jobDefinitionNode.getNodeType() != Node.ELEMENT_NODE) {
      throw new NodeIsInvalidTypeException(jobDefinitionNode, jobDefinitionNode.getNodeType(), Node.ELEMENT_NODE);
    }
    Element jobDefinitionElement = (Element) jobDefinitionNode;

    if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
      throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
    }

    // The search covers any depth below the job definition, and the first credentials element in
    // document order is used.
    NodeList credentialsList = jobDefinitionElement.getElementsByTagName("credentials");

    Node credentialsNode;
    if (credentialsList.getLength() == 0) {
      // Add credentials block at the beginning of the workflow
      Element credentialsElement = document.createElement("credentials");
      // Inserted before the first child, which places it ahead of any parameters or global
      // sections; a job definition with no children gets the block appended.
      credentialsNode = jobDefinitionNode.insertBefore(credentialsElement, jobDefinitionNode.getFirstChild());
    } else {
      credentialsNode = credentialsList.item(0);
    }

    // Add credentials attribute to action
    // For internal consistency check, we need the credential name
    Node filesystemCredentialNode = getCredentialByType(jobDefinitionNode, FILESYSTEM_CREDENTIAL_TYPE);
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

    addCredentialNameToActionAttribute(actionNode, filesystemCredentialName);
  }

  /**
   * Builds a filesystem credential whose single filesystem.path property carries the target cloud
   * storage base path.
   */
  private void addFilesystemCredentialElement(Node credentialsNode) {
    // Create credential node at the end of credentials block
    Element filesystemCredentialElement = document.createElement("credential");
    filesystemCredentialElement.setAttribute("type", FILESYSTEM_CREDENTIAL_TYPE);
    filesystemCredentialElement.setAttribute("name", FILESYSTEM_CREDENTIAL_NAME);
    credentialsNode.appendChild(filesystemCredentialElement);

    // Add property filesystem.path
    filesystemCredentialElement.appendChild(createPropertyElement(document, FILESYSTEM_PATH_CREDENTIAL_PROPERTY, getTargetCloudStorageBasePath()));
  }

  /**
   * Only a filesystem.path property with a literal value is rewritten, and values containing a
   * variable stay unchanged. A property missing its name or value element gets a warning comment.
   */
  private void modifyExistingFilesystemCredentialElement(Node hive2CredentialNode) {
    Element hive2CredentialElement = (Element) hive2CredentialNode;

    NodeList propertiesList = hive2CredentialElement.getElementsByTagName("property");

    for (int i = 0; i < propertiesList.getLength(); i++) {
      Node propertyNode = propertiesList.item(i);

      Node nameNode = getSingleElement(propertyNode, "name");
      Node valueNode = getSingleElement(propertyNode, "value");

      if (nameNode != null && valueNode != null) {
        String propertyName = nameNode.getTextContent();
        String propertyValue = valueNode.getTextContent();

        if (!containsVariable(propertyValue) && FILESYSTEM_PATH_CREDENTIAL_PROPERTY.equals(propertyName)) {
          String updatedValue = getTargetCloudStorageBasePath();
          valueNode.setTextContent(updatedValue);
        }
      } else {
        addComment("CMA-Warning: replace the old values with the new", propertyNode);
      }
    }
  }

  /**
   * Null when no HADOOP_CREDENTIAL_STORAGE target value is configured; being protected, it can be
   * overridden by a subclass.
   */
  @Nullable
  protected String getHadoopCredentialStoragePath() {
    return targetPropertyValues.get(JobDefinitionPropertyType.HADOOP_CREDENTIAL_STORAGE);
  }

  @Override
  public String getActionName() {
    return "map-reduce";
  }
}
