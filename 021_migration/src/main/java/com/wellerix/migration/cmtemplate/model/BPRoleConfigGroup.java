/*
 * Describes a role config group by refName, roleType, base flag and configs, mapped by Gson to
 * keys of those names and read by Jackson, which skips unknown keys.
 */
package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One role config group of a cluster template service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BPRoleConfigGroup {

    @SerializedName("refName")
    @Expose
    private String refName;

    @SerializedName("roleType")
    @Expose
    private String roleType;

    /**
     * A boxed Boolean with three states: true, false, or null when the key is absent; unboxing it
     * without a null check throws NullPointerException.
     */
    @SerializedName("base")
    @Expose
    private Boolean base;

    /**
     * Null, not empty, when the key is missing.
     */
    @SerializedName("configs")
    @Expose
    private List<BPConfigItem> configs;

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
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

    public List<BPConfigItem> getConfigs() {
        return configs;
    }

    public void setConfigs(List<BPConfigItem> configs) {
        this.configs = configs;
    }
}
