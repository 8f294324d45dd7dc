/*
 * Carries hostId and hostname as Host does, both as Gson-mapped strings; nothing here checks that
 * they name the same Host, and either may be null.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reference from a role to the host it runs on.
 */
public class HostRef {

    @SerializedName("hostId")
    @Expose
    private String hostId;

    @SerializedName("hostname")
    @Expose
    private String hostname;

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
}
