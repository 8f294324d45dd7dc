/*
 * Gson- and Jackson-mapped pair tying one host name to a host template; Jackson skips unknown keys
 * when reading it.
 */
package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A host of the instantiator and the host template it gets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BPHost {

    @SerializedName("hostName")
    @Expose
    private String hostName;

    /**
     * Holds a host template's refName as plain text; nothing here checks that a HostTemplate with
     * that refName exists.
     */
    @SerializedName("hostTemplateRefName")
    @Expose
    private String hostTemplateRefName;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostTemplateRefName() {
        return hostTemplateRefName;
    }

    public void setHostTemplateRefName(String hostTemplateRefName) {
        this.hostTemplateRefName = hostTemplateRefName;
    }
}
