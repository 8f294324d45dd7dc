/*
 * Binds the dotted JSON key "quorum.cnxn.threads.size" to a String field; @SerializedName is
 * needed because a Java field name can't contain dots.
 */
package com.wellerix.migration.blueprints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Properties {

    @SerializedName("quorum.cnxn.threads.size")
    @Expose
    private String quorumCnxnThreadsSize;

    public String getQuorumCnxnThreadsSize() {
	return quorumCnxnThreadsSize;
    }

    public void setQuorumCnxnThreadsSize(String quorumCnxnThreadsSize) {
	this.quorumCnxnThreadsSize = quorumCnxnThreadsSize;
    }

}
