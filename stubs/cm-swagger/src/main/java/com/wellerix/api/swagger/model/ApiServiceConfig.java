// Stand-in for the cluster-manager REST model ApiServiceConfig (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The configuration items of a service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiServiceConfig {
    private List<ApiConfig> items;

    public ApiServiceConfig items(List<ApiConfig> items) {
        this.items = items;
        return this;
    }

    public List<ApiConfig> getItems() {
        return items;
    }

    public void setItems(List<ApiConfig> items) {
        this.items = items;
    }
}
