/*
 * Holds cluster definitions split into two lists, data lakes and data hubs, through plain getters
 * and setters; both lists are null until they are set.
 */
package com.wellerix.migration.clusterdefs;

import java.util.List;

public class PCClusterGroups {

    private List<ClusterDef> dataLakes;
    private List<ClusterDef> dataHubs;

    public List<ClusterDef> getDataLakes() {
        return dataLakes;
    }

    public void setDataLakes(List<ClusterDef> dataLakes) {
        this.dataLakes = dataLakes;
    }

    public List<ClusterDef> getDataHubs() {
        return dataHubs;
    }

    public void setDataHubs(List<ClusterDef> dataHubs) {
        this.dataHubs = dataHubs;
    }

}
