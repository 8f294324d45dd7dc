/*
 * Produces one CMDeploymentTemplate per ClusterDef. CMClusterFactory builds each definition into a
 * Cluster, the cluster is paired with the definition's template name, and
 * CMDeploymentTemplateFactory wraps the pair with the host list.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.ToolException;
import com.wellerix.migration.blueprints.AmbariBlueprint;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.cmtemplate.model.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.model.Cluster;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMDeploymentTemplateGenerator implements CMTemplateGenerator {

    static final Logger LOGGER = LogManager.getLogger(CMDeploymentTemplateGenerator.class);
    
    private final CMDeploymentTemplateFactory cmDeploymentTemplateFactory;
    private final CMClusterFactory cmClusterFactory;
    private final ClusterDefService clusterDefService;
    
    public CMDeploymentTemplateGenerator(
            CMDeploymentTemplateFactory cmDeploymentTemplateFactory, 
            CMClusterFactory cmClusterFactory, 
            ClusterDefService clusterDefService) {
        this.cmDeploymentTemplateFactory = cmDeploymentTemplateFactory;
        this.cmClusterFactory = cmClusterFactory;
        this.clusterDefService = clusterDefService;
    }

    @Override
    public List<CMDeploymentTemplate> generateCmTemplate(Map<String, Map<String, String>> bpConfigsTypeMap, List<HostGroup> hostGroups) throws ToolException {
        // This blueprint only carries the host groups. One instance is shared by every template,
        // so all templates list the same hosts.
        AmbariBlueprint ambariBlueprint = new AmbariBlueprint();
        ambariBlueprint.setHostGroups(hostGroups);
        
        // The pair carries the template name through to the second map step, where it becomes the
        // file name. No definitions yield an empty list.
        return clusterDefService.getClusterDefs().stream()
                .map(clusterDef -> new ImmutablePair<String, Cluster>(
                        clusterDef.getTemplateName(),
                        cmClusterFactory.createCluster(bpConfigsTypeMap, hostGroups, clusterDef)))
                .map(tuple -> cmDeploymentTemplateFactory.createCmDeploymentTemplate(tuple.getLeft(), ambariBlueprint, tuple.getRight()))
                .collect(Collectors.toList());
    }
    


}
