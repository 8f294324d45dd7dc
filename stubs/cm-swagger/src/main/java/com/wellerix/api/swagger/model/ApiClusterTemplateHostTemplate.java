// Stand-in for the cluster-manager REST model ApiClusterTemplateHostTemplate (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A host template of an exported cluster template: its name, how many hosts use it and the role
 * config groups it places on each of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiClusterTemplateHostTemplate {
    private String refName;
    private Integer cardinality;
    private List<String> roleConfigGroupsRefNames;

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public Integer getCardinality() {
        return cardinality;
    }

    public void setCardinality(Integer cardinality) {
        this.cardinality = cardinality;
    }

    public List<String> getRoleConfigGroupsRefNames() {
        return roleConfigGroupsRefNames;
    }

    public void setRoleConfigGroupsRefNames(List<String> roleConfigGroupsRefNames) {
        this.roleConfigGroupsRefNames = roleConfigGroupsRefNames;
    }
}
