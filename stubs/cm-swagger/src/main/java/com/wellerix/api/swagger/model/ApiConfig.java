// Stand-in for the cluster-manager REST model ApiConfig (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One configuration name/value pair.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiConfig {
    /**
     * Only name and value are kept; other incoming JSON fields are dropped.
     */
    private String name;
    private String value;

    public ApiConfig name(String name) {
        this.name = name;
        return this;
    }

    public ApiConfig value(String value) {
        this.value = value;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
