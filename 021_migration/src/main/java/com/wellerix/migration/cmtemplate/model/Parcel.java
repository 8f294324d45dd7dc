/*
 * Gson-mapped parcel entry: three strings plus a nested ClusterRef naming its cluster; any key
 * absent from the JSON leaves its field null.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A parcel to distribute and activate on a cluster.
 */
public class Parcel {

    @SerializedName("product")
    @Expose
    private String product;

    @SerializedName("version")
    @Expose
    private String version;

    /**
     * Free text; this class enforces no set of allowed stages.
     */
    @SerializedName("stage")
    @Expose
    private String stage;

    /**
     * The link to the cluster is by name only, so it keeps whatever names were set here.
     */
    @SerializedName("clusterRef")
    @Expose
    private ClusterRef clusterRef;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public ClusterRef getClusterRef() {
        return clusterRef;
    }

    public void setClusterRef(ClusterRef clusterRef) {
        this.clusterRef = clusterRef;
    }
}
