// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Role {
    private String name;
    private String type;
    private HostRef hostRef;
    private RoleConfigGroupRef roleConfigGroupRef;
    private ConfigList config;
    /**
     * Left unset, these report STARTED and GOOD in this stub, not the live state a real server
     * reports.
     */
    private String roleState = "STARTED";
    private String healthSummary = "GOOD";
    private boolean maintenanceMode;
}
