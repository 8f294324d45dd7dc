/*
 * Spring service variant of InventoryDefinitionService for transition inventories. It keeps the
 * transition properties, while the superclass receives null for all three of its settings, so the
 * inherited file and classpath lookups start without a base location.
 */
package com.wellerix.migration.cma.core.ansible.inventory;

import com.wellerix.migration.cma.commons.ApplicationProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class TransitionInventoryDefinitionService extends InventoryDefinitionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionInventoryDefinitionService.class);

    private final ApplicationProperties.TransitionProperties transitionProperties;

    public TransitionInventoryDefinitionService(ApplicationProperties applicationProperties) {
        super(null, null, null);
        this.transitionProperties = applicationProperties.getTransition();
    }
}
