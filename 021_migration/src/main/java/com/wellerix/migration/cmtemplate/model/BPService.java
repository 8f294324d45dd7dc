/*
 * Groups one service's service-wide config items with its role config groups; Gson maps each field
 * to the key in its annotation, and Jackson skips unknown keys when reading.
 */
package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One service of a cluster template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BPService {

    /**
     * Kept apart from serviceType, so two services of the same type can carry different refNames.
     */
    @SerializedName("refName")
    @Expose
    private String refName;

    @SerializedName("serviceType")
    @Expose
    private String serviceType;

    /**
     * Items here apply to the whole service, while per-role items sit in each BPRoleConfigGroup's
     * configs.
     */
    @SerializedName("serviceConfigs")
    @Expose
    private List<BPConfigItem> serviceConfigs;

    @SerializedName("roleConfigGroups")
    @Expose
    private List<BPRoleConfigGroup> roleConfigGroups;

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public List<BPConfigItem> getServiceConfigs() {
        return serviceConfigs;
    }

    public void setServiceConfigs(List<BPConfigItem> serviceConfigs) {
        this.serviceConfigs = serviceConfigs;
    }

    public List<BPRoleConfigGroup> getRoleConfigGroups() {
        return roleConfigGroups;
    }

    public void setRoleConfigGroups(List<BPRoleConfigGroup> roleConfigGroups) {
        this.roleConfigGroups = roleConfigGroups;
    }
}
