/*
 * Runs the base ActionProcessor steps unchanged and reports the DEFAULT action type. Because
 * equality and hash code use the class and action name, any two instances compare equal.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Default {@link ActionProcessor} implementation.
 */
public class DefaultActionProcessor extends ActionProcessor {

    protected DefaultActionProcessor(Document document,
                                     Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        super(document, targetPropertyValues);
    }

    @Override
    public OozieActionType getActionType() {
        return OozieActionType.DEFAULT;
    }
}
