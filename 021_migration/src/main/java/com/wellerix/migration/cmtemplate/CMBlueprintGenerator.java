/*
 * Produces one CMBlueprint per ClusterDef from ClusterDefService, after first writing those
 * definitions back out.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.ToolException;
import com.wellerix.migration.Utils;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.cmtemplate.model.CMBlueprint;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CMBlueprintGenerator implements CMTemplateGenerator {

    private final ClusterDefService clusterDefService;
    private final CMBlueprintFactory cmBlueprintFactory;
    
    public CMBlueprintGenerator(ClusterDefService clusterDefService, CMBlueprintFactory cmBlueprintFactory) {
        this.clusterDefService = clusterDefService;
        this.cmBlueprintFactory = cmBlueprintFactory;
    }
    
    @Override
    public List<CMBlueprint> generateCmTemplate(Map<String, Map<String, String>> bpConfigsTypeMap, List<HostGroup> hostGroups) throws ToolException {
        Utils.logToConsole("Starting Ambari blueprint to CM Blueprint migration");
        List<ClusterDef> clusterDefs = clusterDefService.getClusterDefs();
        clusterDefService.writeClusterDefs(clusterDefs, false);
        return clusterDefs.stream()
                .map(clusterDef -> cmBlueprintFactory.create(clusterDef.getTemplateName(), bpConfigsTypeMap, hostGroups, clusterDef))
                .collect(Collectors.toList());
    }

    
}
