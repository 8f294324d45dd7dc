package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Names the cluster to create from a cluster template and assigns its hosts to host templates.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Instantiator {

    @SerializedName("clusterName")
    @Expose
    private String clusterName;

    @SerializedName("hosts")
    @Expose
    private List<BPHost> hosts;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public List<BPHost> getHosts() {
        return hosts;
    }

    public void setHosts(List<BPHost> hosts) {
        this.hosts = hosts;
    }
}
