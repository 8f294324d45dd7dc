/*
 * Base for processors that rewrite a job definition. It holds the parsed DOM document and the map
 * of target property values, both of which subclasses use. Subclasses supply the DOM processing,
 * the job type name and the name of the user variable. replaceOozieVariables works on the raw text
 * rather than the DOM.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.UpdatedOozieJobProperty;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Abstraction class for all job definition processors that modify workflow.xml, coordinator.xml etc.
 */
abstract public class JobDefinitionProcessor {
  protected final Document document;

  protected final Map<JobDefinitionPropertyType, String> targetPropertyValues;
  /**
   * Template for a variable reference. For example, the user variable wfUser becomes ${wfUser}.
   */
  private static final String USER_VARIABLE = "${%s}";

  protected JobDefinitionProcessor(Document document,
                                   Map<JobDefinitionPropertyType, String> targetPropertyValues) {
    this.document = document;
    this.targetPropertyValues = targetPropertyValues;
  }

  public abstract List<UpdatedOozieJobProperty> processJobDefinition(Node node);

  public abstract String getJobTypeName();

  public String replaceOozieVariables(String jobDefinitionContent) {
    String targetOozieUser = getOozieUser();
    String userVariable = getJobDefinitionUserVariable();
    // Text is left unchanged unless both the target user and the variable name are non-blank.
    // String.replace swaps every literal occurrence, so "/home/${wfUser}" with target user etl
    // becomes "/home/etl".
    if (targetOozieUser != null && !targetOozieUser.isBlank() && userVariable != null && !userVariable.isBlank()) {
      jobDefinitionContent = jobDefinitionContent.replace(USER_VARIABLE.formatted(userVariable), targetOozieUser);
    }

    return jobDefinitionContent;
  }

  public abstract String getJobDefinitionUserVariable();

  private String getOozieUser() {
    return targetPropertyValues.get(JobDefinitionPropertyType.OOZIE_USER);
  }
}
