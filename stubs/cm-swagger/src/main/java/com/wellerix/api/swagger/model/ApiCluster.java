// Stand-in for the cluster-manager REST model ApiCluster (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One cluster as the cluster-manager REST API lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiCluster {
    private String name;
    private String displayName;
    private String fullVersion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }
}
