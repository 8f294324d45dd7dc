/*
 * Reads the cluster's services into a list of ServiceInfo records, through readApiResponse and
 * services.json in the config dir. The list is kept on the instance after the first read, so
 * repeated calls on one parser cost no request.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads the cluster's services, cached in services.json of the config dir.
 */
public class ServiceInfosParser extends ClusterApiParser {
    public static final String SERVICES_API = "api/v1/clusters/%s/services?fields=ServiceInfo/*";
    private static final String SERVICES_FILE = "services.json";

    /**
     * Null until a parse succeeds.
     */
    private List<ServiceInfosResponse.ServiceInfo> serviceInfos;

    public ServiceInfosParser() {
        super(SERVICES_API);
    }

    /**
     * Runs once; later calls return the stored list.
     */
    public List<ServiceInfosResponse.ServiceInfo> parse() throws UpgradeException {
        // A read that throws leaves the field null, so the next call retries.
        if (serviceInfos == null) {
            // Each item wrapper is unwrapped to its ServiceInfo, keeping the answer's order.
            serviceInfos = readApiResponse(Paths.get(Utils.getConfigDir(), SERVICES_FILE).toString(), ServiceInfosResponse.class)
                    .getServiceInfoItems().stream()
                    .map(ServiceInfosResponse.ServiceInfoItem::getServiceInfo)
                    .collect(Collectors.toList());
        }
        return serviceInfos;
    }
}
