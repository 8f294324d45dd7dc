// Stand-in for the cluster-manager REST model ApiClusterList (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The clusters of a cluster-manager server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiClusterList {
    private List<ApiCluster> items;

    public List<ApiCluster> getItems() {
        return items;
    }

    public void setItems(List<ApiCluster> items) {
        this.items = items;
    }
}
