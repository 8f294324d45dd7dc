/*
 * Jackson model for a JSON role listing. The top-level "items" array binds to a list of Role
 * entries, each carrying name, type, state, health, a maintenance flag and a nested host
 * reference.
 */
package com.wellerix.migration.cma.master.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class RolesResponse {
    @JsonProperty("items")
    private List<Role> roles;

    @Data
    @JsonIncludeProperties({"name", "type", "hostRef", "roleState", "healthSummary", "maintenanceMode"})
    public static class Role {
        private String name;
        private String type;

        @JsonProperty("hostRef")
        private HostReference hostReference;

        private String roleState;
        private String healthSummary;
        // A missing maintenanceMode value leaves this primitive at false rather than null.
        private boolean maintenanceMode;
    }

    @Data
    @JsonIncludeProperties({"hostId", "hostname"})
    public static class HostReference {
        private String hostId;
        private String hostname;
    }
}
