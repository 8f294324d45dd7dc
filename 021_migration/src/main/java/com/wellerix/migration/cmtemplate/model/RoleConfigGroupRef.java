/*
 * Gson model holding only the name of a role config group, so a role can point to its group by
 * name instead of embedding the whole group.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reference from a role to its role config group.
 */
public class RoleConfigGroupRef {

    @SerializedName("roleConfigGroupName")
    @Expose
    private String roleConfigGroupName;

    public String getRoleConfigGroupName() {
        return roleConfigGroupName;
    }

    public void setRoleConfigGroupName(String roleConfigGroupName) {
        this.roleConfigGroupName = roleConfigGroupName;
    }
}
