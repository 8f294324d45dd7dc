package com.wellerix.migration.blueprints;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The part of an Ambari blueprint the template generators carry around: its host groups.
 */
public class AmbariBlueprint {

    @SerializedName("host_groups")
    @Expose
    private List<HostGroup> hostGroups;

    public List<HostGroup> getHostGroups() {
	return hostGroups;
    }

    public void setHostGroups(List<HostGroup> hostGroups) {
	this.hostGroups = hostGroups;
    }

}
