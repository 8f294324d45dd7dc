package com.wellerix.migration.am2cm.server.ansible.inventory;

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

    /**
     * The versions this inventory definition applies to
     */
    private List<String> currentVersion;

    /**
     * The information related to the inventory template
     */
    private InventoryTemplateDefinition inventoryTemplate;

    /**
     * The host groups
     */
    private Map<String, String> hostGroups;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class InventoryTemplateDefinition {

        /**
         * Inventory template file
         */
        private String file;

        /**
         * Inventory template variable name in the dictionary
         */
        private String templateVar;
    }

}
