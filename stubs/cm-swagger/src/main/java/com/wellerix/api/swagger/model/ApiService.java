// Stand-in for the cluster-manager REST model ApiService (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One service of a cluster; the tools read its name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiService {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
