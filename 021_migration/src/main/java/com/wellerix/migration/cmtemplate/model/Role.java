package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One role instance: a role type placed on a host, in a role config group.
 */
public class Role {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("hostRef")
    @Expose
    private HostRef hostRef;

    @SerializedName("config")
    @Expose
    private Config config;

    @SerializedName("roleConfigGroupRef")
    @Expose
    private RoleConfigGroupRef roleConfigGroupRef;

    /**
     * True when the role sits in a config group made from its host group; only used while converting.
     */
    private transient boolean customConfigGroup;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HostRef getHostRef() {
        return hostRef;
    }

    public void setHostRef(HostRef hostRef) {
        this.hostRef = hostRef;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public RoleConfigGroupRef getRoleConfigGroupRef() {
        return roleConfigGroupRef;
    }

    public void setRoleConfigGroupRef(RoleConfigGroupRef roleConfigGroupRef) {
        this.roleConfigGroupRef = roleConfigGroupRef;
    }

    public boolean isCustomConfigGroup() {
        return customConfigGroup;
    }

    public void setCustomConfigGroup(boolean customConfigGroup) {
        this.customConfigGroup = customConfigGroup;
    }
}
