/*
 * Four Gson-mapped string fields for one host; the setters store values as given, with no format
 * checks on the address or rack.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One host of a deployment template.
 */
public class Host {

    /**
     * HostRef repeats this hostId and hostname pair, so that a role can point at this host.
     */
    @SerializedName("hostId")
    @Expose
    private String hostId;

    @SerializedName("hostname")
    @Expose
    private String hostname;

    @SerializedName("ipAddress")
    @Expose
    private String ipAddress;

    /**
     * Null when the JSON omits rackId.
     */
    @SerializedName("rackId")
    @Expose
    private String rackId;

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getRackId() {
        return rackId;
    }

    public void setRackId(String rackId) {
        this.rackId = rackId;
    }
}
