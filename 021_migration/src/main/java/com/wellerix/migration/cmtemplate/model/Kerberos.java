/*
 * Wraps the identity list under the identities key, so Gson nests each Identities object one level
 * down; a missing key leaves the list null.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Kerberos summary: every principal the converted clusters need.
 */
public class Kerberos {

    @SerializedName("identities")
    @Expose
    private List<Identities> identities;

    public List<Identities> getIdentities() {
        return identities;
    }

    public void setIdentities(List<Identities> identities) {
        this.identities = identities;
    }
}
