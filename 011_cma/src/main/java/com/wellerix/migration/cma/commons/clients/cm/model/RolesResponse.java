/*
 * Maps a JSON role listing: entries under "items" become Role objects, each carrying its host as a
 * nested HostReference parsed from the hostRef key.
 */
package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class RolesResponse {

    @JsonProperty("items")
    private List<Role> roles;

    /**
     * Only the six listed properties are bound; any other key in a role object is ignored rather
     * than failing deserialization.
     */
    @Data
    @JsonIncludeProperties({"name", "type", "hostRef", "roleState", "healthSummary", "maintenanceMode"})
    public static class Role {
        private String name;
        private String type;

        @JsonProperty("hostRef")
        private HostReference hostReference;

        private String roleState;
        private String healthSummary;
        private boolean maintenanceMode;
    }

    @Data
    @JsonIncludeProperties({"hostId", "hostname"})
    public static class HostReference {
        private String hostId;
        private String hostname;
    }
}
