package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Processes an Oozie action for which there's not any specific action handle.
 */
public class DefaultActionProcessor extends ActionProcessor {

    /**
     * Uses the generic processing from ActionProcessor unchanged.
     */
    protected DefaultActionProcessor(Document document, Map<JobDefinitionPropertyType, String> targetPropertyJsonElements) {
        super(document, targetPropertyJsonElements);
    }

    @Override
    public String getActionName() {
        // No action name, so all instances of this class compare equal.
        return null;
    }
}
