package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.ToolException;
import com.wellerix.migration.Utils;
import com.wellerix.migration.blueprints.HostGroup;

import java.util.List;
import java.util.Map;

public interface CMTemplateGenerator {
    /**
     * Reads the blueprint, caches its host-group mapping and asks for confirmation on unsupported
     * services before delegating to the two-argument overload.
     */
    default List<? extends CMTemplate> generateCmTemplate(Map<String, Map<String, String>> bpConfigsTypeMap)
                                                                                    throws ToolException {
        Utils.logToConsole("Starting blueprint to CM Template migration");
        final Map<String, Object> bpMap = Utils.getBlueprint();
        // parse the blueprint host groups to host groups object list and update the blueprint host group name to component mapping
        final List<HostGroup> hostGroups = HostGroupHelper.parseAndGetHostGroupsObj(bpMap);
        //Updating the mapping
        HostGroupHelper.updateGrpHostMappingCache(hostGroups);

        //Generate list of unsupported services and proceed confirmation
        List<String> unSupportedServices = HostGroupHelper.getUnSupportedServices(hostGroups);
        // Confirmation is asked only when at least one unsupported service is found.
        if (unSupportedServices.size() > 0) {
            (new Utils()).proceedConfirmation(unSupportedServices);
        }

        return generateCmTemplate(bpConfigsTypeMap, hostGroups);
    }

    List<? extends CMTemplate> generateCmTemplate(Map<String, Map<String, String>> bpConfigsTypeMap,
                                                  List<HostGroup> hostGroups) throws ToolException;
}
