/*
 * Two strings that Gson maps to clusterName and displayName; a Parcel holds one to name its
 * cluster, and either field is null when its key is absent.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reference from a parcel to its cluster.
 */
public class ClusterRef {

    @SerializedName("clusterName")
    @Expose
    private String clusterName;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
