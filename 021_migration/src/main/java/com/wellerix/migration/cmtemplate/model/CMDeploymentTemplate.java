package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A cluster-manager deployment template: the clusters to create and the hosts they run on.
 * fileName is where the writer puts it and is not part of the JSON.
 */
public class CMDeploymentTemplate implements com.wellerix.migration.cmtemplate.CMTemplate {

    @SerializedName("clusters")
    @Expose
    private List<Cluster> clusters;

    @SerializedName("hosts")
    @Expose
    private List<Host> hosts;

    private transient String fileName;

    public List<Cluster> getClusters() {
        return clusters;
    }

    public void setClusters(List<Cluster> clusters) {
        this.clusters = clusters;
    }

    public List<Host> getHosts() {
        return hosts;
    }

    public void setHosts(List<Host> hosts) {
        this.hosts = hosts;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
