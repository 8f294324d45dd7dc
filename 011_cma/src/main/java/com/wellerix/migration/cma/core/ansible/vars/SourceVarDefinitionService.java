package com.wellerix.migration.cma.core.ansible.vars;

import com.wellerix.migration.cma.commons.ApplicationProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The service that provides the vars-definition specific to the source
 * environment
 */

@Deprecated
@Service
public class SourceVarDefinitionService extends VarDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceVarDefinitionService.class);

    private final ApplicationProperties.SourceProperties sourceProperties;

    /**
     * Constructor of SourceVarDefinitionService
     *
     * @param applicationProperties the application properties
     */
    public SourceVarDefinitionService(ApplicationProperties applicationProperties) {
        // Path and classpath come from the source properties. The first argument takes the place
        // of the CMA home that the factory injects from am2cm.home.
        super("", applicationProperties.getSource().getPath(), applicationProperties.getSource().getClasspath());
        this.sourceProperties = applicationProperties.getSource();
    }

}
