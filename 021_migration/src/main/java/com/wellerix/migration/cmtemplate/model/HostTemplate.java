/*
 * Read by Jackson from the topology file, skipping unknown keys, and written by Gson inside
 * cluster templates under the keys in its annotations, so one object serves both formats.
 */
package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A host template: the role config groups placed together on each of its hosts. Also kept in
 * cluster-topology.yml.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HostTemplate {

    @SerializedName("refName")
    @Expose
    private String refName;

    /**
     * A string, not a number, so any text the source gives is stored without parsing.
     */
    @SerializedName("cardinality")
    @Expose
    private String cardinality;

    /**
     * Holds BPRoleConfigGroup refNames as plain strings; nothing here ties them to existing
     * groups.
     */
    @SerializedName("roleConfigGroupsRefNames")
    @Expose
    private List<String> roleConfigGroupsRefNames;

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public String getCardinality() {
        return cardinality;
    }

    public void setCardinality(String cardinality) {
        this.cardinality = cardinality;
    }

    public List<String> getRoleConfigGroupsRefNames() {
        return roleConfigGroupsRefNames;
    }

    public void setRoleConfigGroupsRefNames(List<String> roleConfigGroupsRefNames) {
        this.roleConfigGroupsRefNames = roleConfigGroupsRefNames;
    }
}
