/*
 * Lombok data holder for one YAML document of an inventory definition file;
 * InventoryDefinitionService reads every document and keeps the first whose currentVersion list
 * contains the requested version.
 */
package com.wellerix.migration.cma.core.ansible.inventory;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InventoryDefinition {
    private List<String> currentVersion;

    private InventoryTemplateDefinition inventoryTemplate;

    private Map<String, String> hostGroups;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class InventoryTemplateDefinition {
        private String file;

        private String templateVar;
    }
}
