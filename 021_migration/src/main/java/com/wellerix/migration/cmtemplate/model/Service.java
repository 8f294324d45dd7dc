/*
 * Gson model of one service in a cluster: its name, type and display name, its service-wide
 * Config, and lists of its roles and role config groups. Each is mapped to the JSON key in its
 * SerializedName.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One service of a cluster with its service-level config, roles and role config groups.
 */
public class Service {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * In the tests the type is the service kind, such as "HDFS", while the name is the instance
     * name, such as "hdfs".
     */
    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    @SerializedName("config")
    @Expose
    private Config config;

    /**
     * Both lists stay null when the JSON lacks the key. The getters return the stored list itself,
     * so changes made through a getter change this service.
     */
    @SerializedName("roles")
    @Expose
    private List<Role> roles;

    @SerializedName("roleConfigGroups")
    @Expose
    private List<RoleConfigGroup> roleConfigGroups;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public List<RoleConfigGroup> getRoleConfigGroups() {
        return roleConfigGroups;
    }

    public void setRoleConfigGroups(List<RoleConfigGroup> roleConfigGroups) {
        this.roleConfigGroups = roleConfigGroups;
    }
}
