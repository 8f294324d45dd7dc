// Stand-in for the cluster-manager REST model ApiServiceList (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The services of a cluster.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiServiceList {
    private List<ApiService> items;

    public List<ApiService> getItems() {
        return items;
    }

    public void setItems(List<ApiService> items) {
        this.items = items;
    }
}
