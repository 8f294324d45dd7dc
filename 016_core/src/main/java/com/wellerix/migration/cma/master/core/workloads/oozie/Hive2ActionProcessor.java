package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.UpdatedOozieJobProperty;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processes hive2 actions: the jdbc-url and script elements are handled against the target, and a
 * hive2 credential is added or updated in the job definition and referenced from the action.
 */
@WorkflowAction
public class Hive2ActionProcessor extends ActionProcessor {

    private static final String HIVE2_JDBC_ELEMENT = "jdbc-url";
    private static final String HIVE2_SCRIPT_ELEMENT = "script";
    private static final String HIVE2_CREDENTIAL_TYPE = "hive2";
    private static final String HIVE2_CREDENTIAL_NAME = "hive2-credentials";
    private static final String HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY = "hive2.server.principal";
    private static final String HIVE2_JDBC_CREDENTIAL_PROPERTY = "hive2.jdbc.url";

    public Hive2ActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    @Override
    public void processAction(Node jobDefinition, Node actionNode, Node specificActionNode) {
        // Base action processing runs first; the credential step runs last and needs both the job
        // definition and the action to be elements.
        super.processAction(jobDefinition, actionNode, specificActionNode);
        processSingleElementValue(specificActionNode, HIVE2_JDBC_ELEMENT, getHive2JdbcPath());
        findAndProcessPathElement(specificActionNode, HIVE2_SCRIPT_ELEMENT);
        addHive2Credentials(jobDefinition, actionNode);
    }

    @Override
    public List<UpdatedOozieJobProperty> getUpdatedOozieJobProperties(Node specificActionNode) {
        List<UpdatedOozieJobProperty> changedProperties = super.getUpdatedOozieJobProperties(specificActionNode);

        // The jdbc-url is reported only when a variable name is found in its value and a target
        // JDBC path is configured. Otherwise nothing is added for it.
        String hive2JdbcPropertyName = getVariableOnlyName(specificActionNode, HIVE2_JDBC_ELEMENT);
        String hive2JdbcUpdatedValue = getHive2JdbcPath();
        if (hive2JdbcPropertyName != null && hive2JdbcUpdatedValue != null) {
            changedProperties.add(new UpdatedOozieJobProperty(JobDefinitionPropertyType.HIVE2_JDBC, hive2JdbcPropertyName, hive2JdbcUpdatedValue));
        }

        return changedProperties;
    }

    @Override
    public List<UpdatedOozieJobProperty> getUpdatedOozieCredentialsJobProperties(Node jobDefinition) {
        List<UpdatedOozieJobProperty> changedProperties = super.getUpdatedOozieCredentialsJobProperties(jobDefinition);

        // With no hive2 credential in the job, only the base class properties are returned.
        Node hive2CredentialNode = getCredentialByType(jobDefinition, HIVE2_CREDENTIAL_TYPE);
        if (hive2CredentialNode != null) {
            Element hive2CredentialElement = (Element) hive2CredentialNode;
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList propertiesList = hive2CredentialElement.getElementsByTagName("property");
            for (int i = 0; i < propertiesList.getLength(); i++) {
                Node propertyNode = propertiesList.item(i);
                Node nameNode = getSingleElement(propertyNode, "name");
                Node valueNode = getSingleElement(propertyNode, "value");
                // Incomplete properties are skipped here without the warning comment that the
                // modify step adds.
                if (nameNode == null || valueNode == null) {
                    continue;
                }

                String propertyName = nameNode.getTextContent();
                String variableName = getVariableOnlyName(propertyNode, "value");

                // Only values found to hold a variable are reported. Values without a variable are
                // rewritten in place by modifyExistingHive2CredentialElement instead.
                if (variableName != null) {
                    String updatedValue = getProposedCredentialPropertyValue(propertyName);
                    JobDefinitionPropertyType jobDefinitionPropertyType = getProposedCredentialPropertyType(propertyName);
                    // Unknown property names, or targets missing from the map, give null and are
                    // skipped.
                    if (updatedValue != null && jobDefinitionPropertyType != null) {
                        changedProperties.add(new UpdatedOozieJobProperty(jobDefinitionPropertyType, variableName, updatedValue));
                    }
                }
            }
        }

        return changedProperties;
    }

    @Override
    public OozieActionType getActionType() {
        return OozieActionType.HIVE2;
    }

    /**
     * Adds hive2 credentials to the job definition.
     * <p/>
     * If there are existing {@code credentials} element:
     * <ul>
     *     <li>If credential with {@code hive2} type exists: modify the values of existing properties,
     *     do not add new properties, leave the unknown properties as is.</li>
     *     <li>If credential with {@code hive2} type does not exist: add the new credential element.</li>
     * </ul>
     * <p/>
     * If there is no {@code credentials} element: add it after any parameters and global sections of the job definition and add credentials as child of new {@code credentials} element.
     * <p/>
     * Add new credential name to the specific action node attributes.
     *
     * @param jobDefinitionNode job definition node
     * @param actionNode        the action node in job definition that we are processing
     */
    private void addHive2Credentials(Node jobDefinitionNode, Node actionNode) {
        if (jobDefinitionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(jobDefinitionNode, jobDefinitionNode.getNodeType(), Node.ELEMENT_NODE);
        }
        Element jobDefinitionElement = (Element) jobDefinitionNode;

        if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
            throw new NodeIsInvalidTypeException(actionNode, actionNode.getNodeType(), Node.ELEMENT_NODE);
        }

        Node credentialsNode;
        // Any credentials element below the job definition is reused, and only the first one
        // found.
        NodeList credentialsList = jobDefinitionElement.getElementsByTagName("credentials");
        if (credentialsList.getLength() == 0) {
            Element credentialsElement = document.createElement("credentials");
            // It goes after any parameters and global sections, which the schema puts first.
            Node insertionPoint = jobDefinitionNode.getFirstChild();
            for (Node child = insertionPoint; child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String childName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                    if ("parameters".equals(childName) || "global".equals(childName)) {
                        insertionPoint = child.getNextSibling();
                    }
                }
            }
            // With a null insertion point (no children, or nothing after those sections)
            // insertBefore appends.
            credentialsNode = jobDefinitionNode.insertBefore(credentialsElement, insertionPoint);
        } else {
            credentialsNode = credentialsList.item(0);
        }

        // A newly created credentials element holds no credential, so this lookup then returns
        // null and a new credential is added.
        Node hive2CredentialNode = getCredentialByType(jobDefinitionElement, HIVE2_CREDENTIAL_TYPE);
        // The default name is used for a new credential, and also when an existing hive2
        // credential has no name attribute.
        String hive2CredentialName = HIVE2_CREDENTIAL_NAME;
        if (hive2CredentialNode == null) {
            addHive2CredentialElement(credentialsNode);
        } else {
            // An existing credential keeps its own name, so the action references that name rather
            // than the default.
            Attr credentialNameAttribute = ((Element) hive2CredentialNode).getAttributeNode("name");
            if (credentialNameAttribute != null) {
                hive2CredentialName = credentialNameAttribute.getValue();
            }
            modifyExistingHive2CredentialElement(hive2CredentialNode);
        }

        // The action gets a credential reference in both branches.
        addCredentialNameToActionAttribute(actionNode, hive2CredentialName);
    }

    /**
     * Adds {@code credential} element of hive2 type to credentials.
     *
     * @param credentialsNode {@code credentials} node
     */
    private void addHive2CredentialElement(Node credentialsNode) {
        Element hive2CredentialElement = document.createElement("credential");
        hive2CredentialElement.setAttribute("type", HIVE2_CREDENTIAL_TYPE);
        hive2CredentialElement.setAttribute("name", HIVE2_CREDENTIAL_NAME);
        credentialsNode.appendChild(hive2CredentialElement);
        // The principal property is appended before the JDBC property. Either value is null if its
        // target is not configured.
        hive2CredentialElement.appendChild(
                createPropertyElement(document, HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY, getHive2Principal())
        );
        hive2CredentialElement.appendChild(
                createPropertyElement(document, HIVE2_JDBC_CREDENTIAL_PROPERTY, getHive2JdbcPath())
        );
    }

    /**
     * Modifies existing {@code hive2} type credential properties: if property value does not contain variable and
     * property name equals {@link #HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY} or {@link #HIVE2_JDBC_CREDENTIAL_PROPERTY},
     * then replaces it with target info.
     *
     * @param hive2CredentialNode hive2 type credential node
     */
    private void modifyExistingHive2CredentialElement(Node hive2CredentialNode) {
        Element hive2CredentialElement = (Element) hive2CredentialNode;
        NodeList propertiesList = hive2CredentialElement.getElementsByTagName("property");
        for (int i = 0; i < propertiesList.getLength(); i++) {
            Node propertyNode = propertiesList.item(i);
            Node nameNode = getSingleElement(propertyNode, "name");
            Node valueNode = getSingleElement(propertyNode, "value");
            if (nameNode == null || valueNode == null) {
                // A malformed property gets a warning comment in the document instead of failing
                // the run.
                addComment("CMA-Warning: replace the old values with the new", propertyNode);
                continue;
            }

            String propertyName = nameNode.getTextContent();
            String propertyValue = valueNode.getTextContent();

            // Values that contain a variable are left alone; they are reported through
            // getUpdatedOozieCredentialsJobProperties.
            if (!containsVariable(propertyValue)) {
                String updatedValue = getProposedCredentialPropertyValue(propertyName);
                // Null means an unknown property name or an unconfigured target, and the existing
                // value is kept.
                if (updatedValue != null) {
                    valueNode.setTextContent(updatedValue);
                }
            }
        }
    }

    /**
     * Returns
     * <ul>
     *     <li>hive2 principal in target cluster if property name equals {@link #HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY},</li>
     *     <li>hive2 jdbc path in target cluster if property name equals {@link #HIVE2_JDBC_CREDENTIAL_PROPERTY},</li>
     *     <li>or {@code null} otherwise</li>
     * </ul>
     *
     * @param propertyName hive2 credential property name
     * @return proposed credental property value or {@code null}
     */
    @Nullable
    private String getProposedCredentialPropertyValue(String propertyName) {
        // Calling equals on the constant means a null property name falls through to null.
        if (HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY.equals(propertyName)) {
            return getHive2Principal();
        } else if (HIVE2_JDBC_CREDENTIAL_PROPERTY.equals(propertyName)) {
            return getHive2JdbcPath();
        }

        return null;
    }

    /**
     * Returns
     * <ul>
     *     <li>{@link JobDefinitionPropertyType#HIVE2_PRINCIPAL} if property name equals {@link #HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY},</li>
     *     <li>{@link JobDefinitionPropertyType#HIVE2_JDBC} if property name equals {@link #HIVE2_JDBC_CREDENTIAL_PROPERTY},</li>
     *     <li>or {@code null} otherwise</li>
     * </ul>
     *
     * @param propertyName hive2 credential property name
     * @return proposed credental property type or {@code null}
     */
    @Nullable
    private JobDefinitionPropertyType getProposedCredentialPropertyType(String propertyName) {
        if (HIVE2_PRINCIPAL_CREDENTIAL_PROPERTY.equals(propertyName)) {
            return JobDefinitionPropertyType.HIVE2_PRINCIPAL;
        } else if (HIVE2_JDBC_CREDENTIAL_PROPERTY.equals(propertyName)) {
            return JobDefinitionPropertyType.HIVE2_JDBC;
        }

        return null;
    }

    @Nullable
    private String getHive2JdbcPath() {
        // Null when the target map has no HIVE2_JDBC entry.
        return targetPropertyValues.get(JobDefinitionPropertyType.HIVE2_JDBC);
    }

    @Nullable
    private String getHive2Principal() {
        return targetPropertyValues.get(JobDefinitionPropertyType.HIVE2_PRINCIPAL);
    }

}
