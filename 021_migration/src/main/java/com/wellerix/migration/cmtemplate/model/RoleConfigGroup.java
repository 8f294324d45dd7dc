/*
 * Gson model of one role config group in a template. Each field is read from and written to the
 * JSON key given in its SerializedName. The group names its owning service through a ServiceRef
 * and carries its own Config apart from the service-wide one.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A role config group of a service; the base group of a role type has base set.
 */
public class RoleConfigGroup {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    @SerializedName("roleType")
    @Expose
    private String roleType;

    /**
     * Boxed Boolean, so a group read from JSON without a base key holds null here, not false.
     * Callers must check for null before unboxing.
     */
    @SerializedName("base")
    @Expose
    private Boolean base;

    @SerializedName("serviceRef")
    @Expose
    private ServiceRef serviceRef;

    @SerializedName("config")
    @Expose
    private Config config;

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

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public Boolean getBase() {
        return base;
    }

    public void setBase(Boolean base) {
        this.base = base;
    }

    public ServiceRef getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(ServiceRef serviceRef) {
        this.serviceRef = serviceRef;
    }

    /**
     * The group's Config, separate from the Config of its service, so the group's settings stay
     * apart from the service-wide ones.
     */
    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
