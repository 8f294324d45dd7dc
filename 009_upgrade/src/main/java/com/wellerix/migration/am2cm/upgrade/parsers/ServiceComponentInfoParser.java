/*
 * Reads the cluster's service components into a list of ServiceComponentInfo records, through
 * readApiResponse and components.json. The result is kept on the instance, so one parser reads
 * only once.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads the components of all the cluster's services, cached in components.json of the config dir.
 */
public class ServiceComponentInfoParser extends ClusterApiParser {
    public static final String COMPONENTS_API = "api/v1/clusters/%s/components?fields=ServiceComponentInfo/*";
    private static final String COMPONENTS_FILE = "components.json";

    /**
     * Null until the first successful parse.
     */
    private List<ServiceComponentInfoResponse.ServiceComponentInfo> serviceComponentInfos;

    public ServiceComponentInfoParser() {
        super(COMPONENTS_API);
    }

    /**
     * Runs once; later calls return the stored list.
     */
    public List<ServiceComponentInfoResponse.ServiceComponentInfo> parse() throws UpgradeException {
        // If the read throws, the field stays null, so a later call tries again.
        if (serviceComponentInfos == null) {
            // Each item's wrapper is dropped, keeping only its ServiceComponentInfo, in the
            // answer's order.
            serviceComponentInfos = readApiResponse(Paths.get(Utils.getConfigDir(), COMPONENTS_FILE).toString(),
                    ServiceComponentInfoResponse.class)
                    .getServiceComponentItems().stream()
                    .map(ServiceComponentInfoResponse.ServiceComponentItem::getServiceComponentInfo)
                    .collect(Collectors.toList());
        }
        return serviceComponentInfos;
    }
}
