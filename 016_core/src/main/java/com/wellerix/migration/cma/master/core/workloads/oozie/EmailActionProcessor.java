/*
 * Runs the base ActionProcessor steps unchanged for an email action, identified by the EMAIL
 * action type, which also sets the action name used for equality and hashing.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;

import java.util.Map;

import org.w3c.dom.Document;

@WorkflowAction
public class EmailActionProcessor extends ActionProcessor {

    public EmailActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    @Override
    public OozieActionType getActionType() {
        return OozieActionType.EMAIL;
    }
}
