/*
 * One cluster entry of a deployment template, mapped field by field by Gson to the keys in its
 * annotations; it nests its services, parcels and tags, and each list is null when its key is
 * absent.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One cluster of a deployment template.
 */
public class Cluster {

    /**
     * Paired with displayName in the same way that ClusterRef pairs clusterName with displayName.
     */
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    /**
     * Kept as a string, so no version parsing or comparison happens here.
     */
    @SerializedName("fullVersion")
    @Expose
    private String fullVersion;

    @SerializedName("services")
    @Expose
    private List<Service> services;

    @SerializedName("parcels")
    @Expose
    private List<Parcel> parcels;

    /**
     * A list of Tags objects; null when the JSON has no tags key.
     */
    @SerializedName("tags")
    @Expose
    private List<Tags> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public List<Parcel> getParcels() {
        return parcels;
    }

    public void setParcels(List<Parcel> parcels) {
        this.parcels = parcels;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }
}
