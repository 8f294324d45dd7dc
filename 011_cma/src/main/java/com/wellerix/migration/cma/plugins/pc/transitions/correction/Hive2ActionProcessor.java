/*
 * Rewrites a hive2 workflow action in a DOM document and reports which job properties need new
 * values. processAction runs the inherited processing first. It then sets the jdbc-url element to
 * the target JDBC value and handles the script path. Last, it makes sure the workflow has a
 * hive2-type credential and adds that credential's name to the action. The two getUpdated methods
 * instead collect variable names with their target values, so they can be applied through job
 * properties. Target values come from the targetPropertyValues map inherited from the base class,
 * and a missing key yields null.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.UpdatedOozieJobProperty;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Responsible to delta-fix HIVE2 Action properties
 */
@WorkflowAction
public class Hive2ActionProcessor extends ActionProcessor {
  private static final String HIVE2_JDBC_ELEMENT = "jdbc-url";

  private static final String HIVE2_SCRIPT_ELEMENT = "script";

  private static final String HIVE2_CREDENTIAL_TYPE = "hive2";

  /**
   * Name given to a newly created credential, and the name referenced by the action when an
   * existing hive2 credential has no name attribute.
   */
  private static final String HIVE2_CREDENTIAL_NAME = "hive2-credentials";

  private static final String HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY = "hive2.server.principal";

  private static final String HIVE2_JDBC_CREDENTIAL_PROPERTY = "hive2.jdbc.url";

  public Hive2ActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
    super(document, targetPropertyValues);
  }

  @Override
  public void processAction(Node jobDefinition, Node actionNode, Node specificActionNode) {
    // The inherited processing runs before the hive2-specific rewriting, so both apply to the same
    // action node.
    super.processAction(jobDefinition, actionNode, specificActionNode);
    // Replace Hive2 JDBC + Hive2 script paths
    processSingleElementValue(specificActionNode, HIVE2_JDBC_ELEMENT, getHive2JdbcPath());
    findAndProcessPathElement(specificActionNode, HIVE2_SCRIPT_ELEMENT);
    // Add Hive2 Credentials
    addHive2Credentials(jobDefinition, actionNode);
  }

  @Override
  public List<UpdatedOozieJobProperty> getUpdatedOozieJobProperties(Node specificActionNode) {
    List<UpdatedOozieJobProperty> changedProperties = super.getUpdatedOozieJobProperties(specificActionNode);

    // A JDBC entry is reported only when the helper returns a variable name and a target JDBC
    // value is configured; otherwise the base list is returned unchanged.
    String hive2JdbcPropertyName = getVariableOnlyName(specificActionNode, HIVE2_JDBC_ELEMENT);
    String hive2JdbcUpdatedValue = getHive2JdbcPath();
    if (hive2JdbcPropertyName != null && hive2JdbcUpdatedValue != null) {
      changedProperties.add(new UpdatedOozieJobProperty(JobDefinitionPropertyType.HIVE2_JDBC,
              hive2JdbcPropertyName, hive2JdbcUpdatedValue));
    }

    return changedProperties;
  }

  @Override
  public List<UpdatedOozieJobProperty> getUpdatedOozieCredentialsJobProperties(Node jobDefinition) {
    List<UpdatedOozieJobProperty> changedProperties = super.getUpdatedOozieCredentialsJobProperties(jobDefinition);

    // With no hive2 credential in the job definition, only the inherited properties are returned.
    Node hive2CredentialNode = getCredentialByType(jobDefinition, HIVE2_CREDENTIAL_TYPE);
    if (hive2CredentialNode != null) {
      Element hive2CredentialElement = (Element) hive2CredentialNode;

      // getElementsByTagName searches all descendants of the credential, not just its direct
      // children.
      NodeList propertiesList = hive2CredentialElement.getElementsByTagName("property");

      for (int i = 0; i < propertiesList.getLength(); i++) {
        Node propertyNode = propertiesList.item(i);

        Node nameNode = getSingleElement(propertyNode, "name");
        Node valueNode = getSingleElement(propertyNode, "value");

        if (nameNode != null && valueNode != null) {
          String propertyName = nameNode.getTextContent();

          // Only values that resolve to a variable name are reported here; literal values are
          // rewritten in the XML by modifyExistingHive2CredentialElement instead.
          String variableName = getVariableOnlyName(propertyNode, "value");
          if (variableName != null) {
            String updatedValue = getProposedCredentialPropertyValue(propertyName);
            JobDefinitionPropertyType jobDefinitionPropertyType = getProposedCredentialPropertyType(propertyName);
            // Both must be non-null, so the property name must be one of the two known hive2
            // properties and its target value must be present in the map.
            if (updatedValue != null && jobDefinitionPropertyType != null) {
              changedProperties.add(new UpdatedOozieJobProperty(jobDefinitionPropertyType, variableName, updatedValue));
            }
          }
        }
      }
    }

    return changedProperties;
  }

  @Override
  public String getActionName() {
    return "hive2";
  }

  /**
   * Both nodes must be elements, otherwise NodeIsInvalidTypeException is thrown before the
   * document is changed.
   */
  private void addHive2Credentials(Node jobDefinitionNode, Node actionNode) {
    if (jobDefinitionNode.getNodeType() != Node.ELEMENT_NODE) {
      throw new NodeIsInvalidTypeException(jobDefinitionNode, jobDefinitionNode.getNodeType(), Node.ELEMENT_NODE);
    }
    Element jobDefinitionElement = (Element) jobDefinitionNode;

    if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
      throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
    }

    // The search covers any depth below the job definition, and when several credentials elements
    // exist the first in document order is used.
    NodeList credentialsList = jobDefinitionElement.getElementsByTagName("credentials");

    Node credentialsNode;
    if (credentialsList.getLength() == 0) {
      // Add credentials block after any parameters and global sections of the workflow
      Element credentialsElement = document.createElement("credentials");
      // Starts at the first child; the last parameters or global child seen moves the point to its
      // next sibling. For example, with children parameters, global, start, the new block is
      // inserted before start.
      Node insertionPoint = jobDefinitionNode.getFirstChild();
      for (Node child = insertionPoint; child != null; child = child.getNextSibling()) {
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          // Nodes from a DOM that is not namespace-aware have a null local name, so the plain node
          // name is compared instead.
          String childName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
          if ("parameters".equals(childName) || "global".equals(childName)) {
            insertionPoint = child.getNextSibling();
          }
        }
      }
      // With a null insertion point insertBefore appends, so the block still ends up after those
      // sections.
      credentialsNode = jobDefinitionNode.insertBefore(credentialsElement, insertionPoint);
    } else {
      credentialsNode = credentialsList.item(0);
    }

    // Add credentials attribute to hive2 action
    // For internal consistency check, we need the credential name
    Node hive2CredentialNode = getCredentialByType(jobDefinitionElement, HIVE2_CREDENTIAL_TYPE);
    String hive2CredentialName = HIVE2_CREDENTIAL_NAME;

    if (hive2CredentialNode == null) {
      addHive2CredentialElement(credentialsNode);
    } else {
      // An existing credential keeps its own name. For example, name="hs2" makes the action
      // reference hs2 rather than the default.
      Attr credentialNameAttribute = ((Element) hive2CredentialNode).getAttributeNode("name");
      if (credentialNameAttribute != null) {
        hive2CredentialName = credentialNameAttribute.getValue();
      }
      modifyExistingHive2CredentialElement(hive2CredentialNode);
    }

    addCredentialNameToActionAttribute(actionNode, hive2CredentialName);
  }

  /**
   * Builds a credential with the two hive2 properties, whose values come from the target map.
   */
  private void addHive2CredentialElement(Node credentialsNode) {
    // Create credential node at the end of credentials block
    Element hive2CredentialElement = document.createElement("credential");
    hive2CredentialElement.setAttribute("type", HIVE2_CREDENTIAL_TYPE);
    hive2CredentialElement.setAttribute("name", HIVE2_CREDENTIAL_NAME);
    credentialsNode.appendChild(hive2CredentialElement);

    // Add properties hive2.server.principal + hive2.jdbc.url
    hive2CredentialElement.appendChild(createPropertyElement(document, HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY, getHive2Principal()));
    hive2CredentialElement.appendChild(createPropertyElement(document, HIVE2_JDBC_CREDENTIAL_PROPERTY, getHive2JdbcPath()));
  }

  /**
   * Rewrites only literal values of the two known properties and only when a target value exists;
   * variable values and other property names are left as they are. A property missing its name or
   * value element gets a warning comment instead.
   */
  private void modifyExistingHive2CredentialElement(Node hive2CredentialNode) {
    Element hive2CredentialElement = (Element) hive2CredentialNode;

    NodeList propertiesList = hive2CredentialElement.getElementsByTagName("property");

    for (int i = 0; i < propertiesList.getLength(); i++) {
      Node propertyNode = propertiesList.item(i);

      Node nameNode = getSingleElement(propertyNode, "name");
      Node valueNode = getSingleElement(propertyNode, "value");

      if (nameNode != null && valueNode != null) {
        String propertyName = nameNode.getTextContent();
        String propertyValue = valueNode.getTextContent();

        if (!containsVariable(propertyValue)) {
          String updatedValue = getProposedCredentialPropertyValue(propertyName);
          if (updatedValue != null) {
            valueNode.setTextContent(updatedValue);
          }
        }
      } else {
        addComment("CMA-Warning: replace the old values with the new", propertyNode);
      }
    }
  }

  /**
   * Maps a credential property name to its target value, or null for any other name; it must
   * recognise the same names as getProposedCredentialPropertyType.
   */
  @Nullable
  private String getProposedCredentialPropertyValue(String propertyName) {
    if (HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY.equals(propertyName)) {
      return getHive2Principal();
    }

    if (HIVE2_JDBC_CREDENTIAL_PROPERTY.equals(propertyName)) {
      return getHive2JdbcPath();
    }

    return null;
  }

  @Nullable
  private JobDefinitionPropertyType getProposedCredentialPropertyType(String propertyName) {
    if (HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY.equals(propertyName)) {
      return JobDefinitionPropertyType.HIVE2_PRINCIPAL;
    }

    if (HIVE2_JDBC_CREDENTIAL_PROPERTY.equals(propertyName)) {
      return JobDefinitionPropertyType.HIVE2_JDBC;
    }

    return null;
  }

  /**
   * Null when no HIVE2_JDBC target value is configured.
   */
  @Nullable
  private String getHive2JdbcPath() {
    return targetPropertyValues.get(JobDefinitionPropertyType.HIVE2_JDBC);
  }

  @Nullable
  private String getHive2Principal() {
    return targetPropertyValues.get(JobDefinitionPropertyType.HIVE2_PRINCIPAL);
  }
}
