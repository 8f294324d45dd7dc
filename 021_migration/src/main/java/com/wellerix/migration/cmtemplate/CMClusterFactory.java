/*
 * Builds a Cluster for one ClusterDef. The name comes from the definition, and the display name,
 * full version and originating-source tag come from the user properties in Cache. Parcels are
 * generated by Utils, and services come from CMServiceService.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.Utils;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.cmtemplate.model.Cluster;
import com.wellerix.migration.cmtemplate.model.Tags;
import com.wellerix.migration.common.Cache;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMClusterFactory {
    
    static final Logger LOGGER = LogManager.getLogger(CMClusterFactory.class);
    
    private final CMServiceService cmServiceService;

    public CMClusterFactory() {
        this(new CMServiceService());
    }

    public CMClusterFactory(CMServiceService cmServiceService) {
        this.cmServiceService = cmServiceService;
    }

    /**
     * Unlike CMBlueprintFactory, the display name comes from "cluster.displayname" rather than
     * from the cluster name. Missing property keys leave the matching fields null.
     */
    public Cluster createCluster(Map<String, Map<String, String>> bpConfigsTypeMap, List<HostGroup> hostGroups, ClusterDef clusterDef) {
        Cache cache = Cache.getInstance();
        Properties properties = cache.getUserProp();
        
        String clusterName = clusterDef.getClusterName();
        Cluster cluster = new Cluster();
        cluster.setName(clusterName);
        cluster.setDisplayName((String) properties.get("cluster.displayname"));
        cluster.setFullVersion((String) properties.get("cluster.fullversion"));
        // The tag list always holds exactly one entry, built from the same properties.
        cluster.setTags(Collections.singletonList(getOriginatingSource(properties)));
        cluster.setParcels(Utils.generatedParcelsFromProperties());
        cluster.setServices(cmServiceService.createServices(bpConfigsTypeMap, hostGroups, clusterName, clusterDef.getServices()));
        return cluster;
    }

    
    /**
     * The tag name is fixed, and its value is null when "cluster.originating_source" is not set.
     */
    private Tags getOriginatingSource(Properties properties) {
        Tags tags = new Tags();
        tags.setName("ORIGINATING_SOURCE");
        tags.setValue((String) properties.get("cluster.originating_source"));
        return tags;
    }
   
    
    
    
}
