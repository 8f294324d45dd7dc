/*
 * Three Gson-mapped strings for one principal, collected by Kerberos in its identities list; each
 * field is null when its key is absent from the JSON.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Kerberos principal with the service and keytab it belongs to.
 */
public class Identities {

    @SerializedName("principal")
    @Expose
    private String principal;

    @SerializedName("service")
    @Expose
    private String service;

    /**
     * Kept as text; this class neither reads nor checks any keytab file.
     */
    @SerializedName("keytab")
    @Expose
    private String keytab;

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getKeytab() {
        return keytab;
    }

    public void setKeytab(String keytab) {
        this.keytab = keytab;
    }
}
