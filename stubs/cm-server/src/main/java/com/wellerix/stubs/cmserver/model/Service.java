// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service {
    private String name;
    private String type;
    private String displayName;
    /**
     * When not given, worked out from the roles.
     */
    private String serviceState;
    private String healthSummary;
    private String serviceUrl;
    /**
     * Files of the client configuration, name to properties; served as Hadoop XML in a zip under
     * clientConfigFolder (default "&lt;type in lower case&gt;-conf").
     */
    private Map<String, Map<String, String>> clientConfig = new LinkedHashMap<>();
    private String clientConfigFolder;
    private List<Replication> replications = new ArrayList<>();
    private ConfigList config;
    private List<Role> roles = new ArrayList<>();
    private List<RoleConfigGroup> roleConfigGroups = new ArrayList<>();
}
