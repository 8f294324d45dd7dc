/*
 * Lombok-generated data holder that Jackson fills from one YAML document of an inventory
 * definition file; the no-args constructor and setters are what deserialization needs.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * POJO.
 * 
 * 
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InventoryDefinition {

    /**
     * A list, so one definition can serve several versions; lookup matches when it contains the
     * requested version.
     */
    private List<String> currentVersion;

    private InventoryTemplateDefinition inventoryTemplate;

    private Map<String, String> hostGroups;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class InventoryTemplateDefinition {
        private String file;
        private String templateVar;
    }
}
