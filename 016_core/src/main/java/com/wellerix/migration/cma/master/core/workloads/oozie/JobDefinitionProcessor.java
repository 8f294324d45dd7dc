package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.UpdatedOozieJobProperty;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Common process actions for oozie job definition files.
 */
public abstract class JobDefinitionProcessor {

    /**
     * Subclasses create every new element through this document so the elements can be inserted
     * into it.
     */
    protected final Document document;

    protected final Map<JobDefinitionPropertyType, String> targetPropertyValues;

    /**
     * Template for a variable reference; for example, the variable name "x" becomes "${x}".
     */
    private static final String USER_VARIABLE = "${%s}";

    /**
     * Constructor initializes a {@link JobDefinitionProcessor}.
     *
     * @param document             xml document of Oozie file
     * @param targetPropertyValues target property values
     */
    protected JobDefinitionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        this.document = document;
        this.targetPropertyValues = targetPropertyValues;
    }

    /**
     * Modifies values of the job definition properties that are known to be changed during workload transition.
     * Collects the properties and returns as a list of {@link UpdatedOozieJobProperty}.
     *
     * @param jobDefinitionNode job definition node
     */
    public abstract List<UpdatedOozieJobProperty> processJobDefinition(Node jobDefinitionNode);

    /**
     * Returns the list of known oozie action types in a job definition.
     *
     * @param jobDefinitionNode job definition node
     * @return list of known oozie action types in a job definition
     */
    public abstract List<OozieActionType> getKnownOozieActionTypes(Node jobDefinitionNode);

    /**
     * Returns the name of the element that defines oozie job type for this job definition.
     *
     * @return name of the element that defines oozie job type for this job definition
     */
    public abstract String getJobTypeName();

    /**
     * Replaces the job definition user variable with the target oozie user.
     *
     * @param jobDefinitionContent original job definition
     * @return job definition content with replaced oozie variables
     */
    public String replaceOozieVariables(String jobDefinitionContent) {
        String targetOozieUser = getOozieUser();
        String userVariable = getJobDefinitionUserVariable();
        // If either the target user or the variable name is null or blank, the content is returned
        // unchanged.
        if (targetOozieUser != null && !targetOozieUser.isBlank() &&
                userVariable != null && !userVariable.isBlank()) {
            // Plain text replacement of every occurrence anywhere in the content, not just in XML
            // attributes or elements.
            jobDefinitionContent = jobDefinitionContent.replace(USER_VARIABLE.formatted(userVariable), targetOozieUser);
        }

        return jobDefinitionContent;
    }

    /**
     * Returns the name of the user variable depending on the job definition type.
     * @return name of the user variable depending on the job definition type
     */
    public abstract String getJobDefinitionUserVariable();

    private String getOozieUser() {
        return targetPropertyValues.get(JobDefinitionPropertyType.OOZIE_USER);
    }
}
