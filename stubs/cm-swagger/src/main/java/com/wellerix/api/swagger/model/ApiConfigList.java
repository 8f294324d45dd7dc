// Stand-in for the cluster-manager REST model ApiConfigList (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The configuration items of a role config group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiConfigList {
    private List<ApiConfig> items;

    public ApiConfigList items(List<ApiConfig> items) {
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
