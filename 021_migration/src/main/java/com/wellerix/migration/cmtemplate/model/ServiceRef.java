/*
 * Gson model by which a role config group names its service: a cluster name and a service name,
 * each mapped to the JSON key in its SerializedName.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reference from a role config group to its service.
 */
public class ServiceRef {

    @SerializedName("clusterName")
    @Expose
    private String clusterName;

    @SerializedName("serviceName")
    @Expose
    private String serviceName;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
