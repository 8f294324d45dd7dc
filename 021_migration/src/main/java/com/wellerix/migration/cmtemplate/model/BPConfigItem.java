/*
 * Name/value pair that Gson maps under the keys name and value and that Jackson reads while
 * skipping any other key; each field stays null when its key is absent.
 */
package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One configuration item of a cluster template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BPConfigItem {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("value")
    @Expose
    private String value;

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
