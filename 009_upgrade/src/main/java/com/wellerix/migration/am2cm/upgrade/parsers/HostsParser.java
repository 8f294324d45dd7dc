/*
 * Reads the host names of the cluster from its hosts endpoint, through readApiResponse and the
 * hosts.json file in the config dir.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the names of the cluster's hosts, cached in hosts.json of the config dir.
 */
public class HostsParser extends ClusterApiParser {
    public static final String HOSTS_API = "api/v1/clusters/%s/hosts";
    private static final String HOSTS_FILE = "hosts.json";

    public HostsParser() {
        super(HOSTS_API);
    }

    public List<String> parse() throws UpgradeException {
        final JsonNode hosts = readApiResponse(Paths.get(Utils.getConfigDir(), HOSTS_FILE).toString(), JsonNode.class);
        final List<String> hostNames = new ArrayList<>();
        // The names keep the order of the answer's items; no "items" gives an empty list, and an
        // item without Hosts/host_name adds "".
        hosts.path("items").forEach(item -> hostNames.add(item.path("Hosts").path("host_name").asText()));
        return hostNames;
    }
}
