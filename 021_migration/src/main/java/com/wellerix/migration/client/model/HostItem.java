/*
 * Plain data holder for one host record read from or written to JSON with Gson. Each field is
 * bound to a JSON key by @SerializedName and marked @Expose, so it is still included when Gson is
 * set to skip unexposed fields. Each property has a getter, a setter, and a with-method that sets
 * the value and returns this, so a record can be built in one chained expression.
 */
package com.wellerix.migration.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HostItem {

    /**
     * Both list fields start null rather than empty, so an absent JSON key leaves the getter
     * returning null. Their elements are untyped Objects, so Gson fills them with its generic
     * maps, numbers and strings for whatever the JSON array holds.
     */
    @SerializedName("maintenanceOwners")
    @Expose
    private List<Object> maintenanceOwners = null;
    @SerializedName("hostId")
    @Expose
    private String hostId;
    @SerializedName("ipAddress")
    @Expose
    private String ipAddress;
    @SerializedName("hostname")
    @Expose
    private String hostname;
    @SerializedName("rackId")
    @Expose
    private String rackId;
    @SerializedName("hostUrl")
    @Expose
    private String hostUrl;
    /**
     * Boolean instead of boolean lets a missing key stay null, distinct from false.
     */
    @SerializedName("maintenanceMode")
    @Expose
    private Boolean maintenanceMode;
    @SerializedName("commissionState")
    @Expose
    private String commissionState;
    /**
     * Numeric fields use boxed Long so an absent value stays null.
     */
    @SerializedName("numCores")
    @Expose
    private Long numCores;
    @SerializedName("numPhysicalCores")
    @Expose
    private Long numPhysicalCores;
    @SerializedName("totalPhysMemBytes")
    @Expose
    private Long totalPhysMemBytes;
    /**
     * Nested JSON object, which Gson maps into a Distribution by the same field rules.
     */
    @SerializedName("distribution")
    @Expose
    private Distribution distribution;
    @SerializedName("tags")
    @Expose
    private List<Object> tags = null;


    public List<Object> getMaintenanceOwners() {
        return maintenanceOwners;
    }

    public void setMaintenanceOwners(List<Object> maintenanceOwners) {
        this.maintenanceOwners = maintenanceOwners;
    }

    /**
     * The with-methods store the given reference and return this same instance, not a copy, so a
     * chain mutates this record.
     */
    public HostItem withMaintenanceOwners(List<Object> maintenanceOwners) {
        this.maintenanceOwners = maintenanceOwners;
        return this;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public HostItem withHostId(String hostId) {
        this.hostId = hostId;
        return this;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public HostItem withIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public HostItem withHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public String getRackId() {
        return rackId;
    }

    public void setRackId(String rackId) {
        this.rackId = rackId;
    }

    public HostItem withRackId(String rackId) {
        this.rackId = rackId;
        return this;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public HostItem withHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
        return this;
    }

    /**
     * May return null when the key was absent, so unboxing it into a boolean needs a null check
     * first.
     */
    public Boolean getMaintenanceMode() {
        return maintenanceMode;
    }

    public void setMaintenanceMode(Boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    public HostItem withMaintenanceMode(Boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
        return this;
    }

    public String getCommissionState() {
        return commissionState;
    }

    public void setCommissionState(String commissionState) {
        this.commissionState = commissionState;
    }

    public HostItem withCommissionState(String commissionState) {
        this.commissionState = commissionState;
        return this;
    }

    public Long getNumCores() {
        return numCores;
    }

    public void setNumCores(Long numCores) {
        this.numCores = numCores;
    }

    public HostItem withNumCores(Long numCores) {
        this.numCores = numCores;
        return this;
    }

    public Long getNumPhysicalCores() {
        return numPhysicalCores;
    }

    public void setNumPhysicalCores(Long numPhysicalCores) {
        this.numPhysicalCores = numPhysicalCores;
    }

    public HostItem withNumPhysicalCores(Long numPhysicalCores) {
        this.numPhysicalCores = numPhysicalCores;
        return this;
    }

    /**
     * Byte count held as a Long. For example, 68719476736 bytes (64 GiB) is above
     * Integer.MAX_VALUE, but a long holds it.
     */
    public Long getTotalPhysMemBytes() {
        return totalPhysMemBytes;
    }

    public void setTotalPhysMemBytes(Long totalPhysMemBytes) {
        this.totalPhysMemBytes = totalPhysMemBytes;
    }

    public HostItem withTotalPhysMemBytes(Long totalPhysMemBytes) {
        this.totalPhysMemBytes = totalPhysMemBytes;
        return this;
    }

    public Distribution getDistribution() {
        return distribution;
    }

    public void setDistribution(Distribution distribution) {
        this.distribution = distribution;
    }

    public HostItem withDistribution(Distribution distribution) {
        this.distribution = distribution;
        return this;
    }

    public List<Object> getTags() {
        return tags;
    }

    public void setTags(List<Object> tags) {
        this.tags = tags;
    }

    public HostItem withTags(List<Object> tags) {
        this.tags = tags;
        return this;
    }

}
