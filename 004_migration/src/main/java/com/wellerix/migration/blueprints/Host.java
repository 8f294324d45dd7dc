/*
 * Describes one host as Gson reads it, binding the JSON keys "hostname", "hostipaddress" and
 * "rackid" to the fields hostname, hostip and rackid.
 */
package com.wellerix.migration.blueprints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Host {

    @SerializedName("hostname")
    @Expose
    private String hostname;

    @SerializedName("hostipaddress")
    @Expose
    private String hostip;

    public String getHostip() {
	return hostip;
    }

    public void setHostip(String hostip) {
	this.hostip = hostip;
    }

    public String getRackid() {
	return rackid;
    }

    public void setRackid(String rackid) {
	this.rackid = rackid;
    }

    /**
     * Gson binds fields by annotation, not by where they are declared, so this field works the
     * same below its accessors.
     */
    @SerializedName("rackid")
    @Expose
    private String rackid;


    public String getHostname() {
	return hostname;
    }

    public void setHostname(String hostname) {
	this.hostname = hostname;
    }


}
