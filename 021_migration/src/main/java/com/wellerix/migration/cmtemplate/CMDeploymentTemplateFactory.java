/*
 * Wraps a list of clusters and the hosts of an AmbariBlueprint into a CMDeploymentTemplate. Each
 * host from the blueprint's host groups becomes a Host with a rack id and an optional IP address.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.blueprints.AmbariBlueprint;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.cmtemplate.model.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.model.Cluster;
import com.wellerix.migration.cmtemplate.model.Host;
import com.wellerix.migration.common.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CMDeploymentTemplateFactory  {
    
    /**
     * Wraps the single cluster in an immutable singleton list.
     */
    public CMDeploymentTemplate createCmDeploymentTemplate(String fileName, AmbariBlueprint ambariBlueprint, Cluster cluster) {
        return createCmDeploymentTemplate(fileName, ambariBlueprint, Collections.singletonList(cluster));
    }

    public CMDeploymentTemplate createCmDeploymentTemplate(String fileName, AmbariBlueprint ambariBlueprint, List<Cluster> clusters) {

        CMDeploymentTemplate cmDeploymentTemplate = new CMDeploymentTemplate();
        cmDeploymentTemplate.setClusters(clusters);
        cmDeploymentTemplate.setFileName(fileName);
        cmDeploymentTemplate.setHosts(generateHostsFromBP(ambariBlueprint.getHostGroups()));
        return cmDeploymentTemplate;
    }
    
    /**
     * Each host in each group becomes one Host, in group order and then host order. A hostname
     * listed in two groups appears twice.
     */
    private List<Host> generateHostsFromBP(List<HostGroup> hostGroups) {
        List<Host> cmHosts = new ArrayList<>();
        Host hostObj = null;
        Cache.getInstance();
        for (HostGroup hostGroup : hostGroups) {
            List<com.wellerix.migration.blueprints.Host> hostList = hostGroup.getHosts();
            for (com.wellerix.migration.blueprints.Host host: hostList) {
                hostObj = new Host();
                hostObj.setHostname(host.getHostname());
                // The hostname doubles as the host id.
                hostObj.setHostId(host.getHostname());
                // A null, empty or whitespace-only rack id falls back to "/default".
                if (StringUtils.isNotBlank(host.getRackid())) {
                    hostObj.setRackId(host.getRackid());
                } else {
                    hostObj.setRackId("/default");
                }
                // A blank IP leaves the address unset rather than storing an empty string.
                if (StringUtils.isNotBlank(host.getHostip())) {
                    hostObj.setIpAddress(host.getHostip());
                }
                cmHosts.add(hostObj);
            }
        }
        return cmHosts;
    }
}
