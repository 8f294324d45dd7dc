/*
 * Holds one entry of an inventory definition YAML stream: the versions it applies to, a template
 * file with its variable, and a map of host groups; Lombok supplies accessors, constructors and
 * builders.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.definitions;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InventoryDefinition {

    /**
     * InventoryDefinitionService picks an entry whose list contains the requested version, so one
     * entry may serve several versions.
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
