/*
 * Deprecated Spring service extending InventoryDefinitionService that keeps the transition
 * properties from the application properties.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.definitions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@Deprecated
public class TransitionInventoryDefinitionService extends InventoryDefinitionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionInventoryDefinitionService.class);
    private final ApplicationProperties.TransitionProperties transitionProperties;

    public TransitionInventoryDefinitionService(final ApplicationProperties applicationProperties) {
        // The parent's home directory, base path and classpath are all null here; the transition
        // settings are held separately in this class.
        super(null, null, null);
        transitionProperties = applicationProperties.getTransition();
    }
}
