/*
 * Spring service variant of InventoryDefinitionService for source inventories. It stores the
 * source properties but passes null for the root directory, base path and classpath, so the
 * inherited lookups get no configured location.
 */
package com.wellerix.migration.cma.core.ansible.inventory;

import com.wellerix.migration.cma.commons.ApplicationProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class SourceInventoryDefinitionService extends InventoryDefinitionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceInventoryDefinitionService.class);

    private final ApplicationProperties.SourceProperties sourceProperties;

    public SourceInventoryDefinitionService(ApplicationProperties applicationProperties) {
        super(null, null, null);
        this.sourceProperties = applicationProperties.getSource();
    }
}
