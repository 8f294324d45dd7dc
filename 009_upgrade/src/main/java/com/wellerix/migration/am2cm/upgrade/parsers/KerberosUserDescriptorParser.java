package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the Kerberos descriptor the user stored in the cluster (its artifact_data), cached in
 * kerberos_descriptor.json of the config dir. A cluster without one gives an empty map.
 */
public class KerberosUserDescriptorParser extends ClusterApiParser {
    public static final String KERBEROS_DESCRIPTOR_API = "api/v1/clusters/%s/artifacts/kerberos_descriptor";
    private static final String KERBEROS_DESCRIPTOR_FILE = "kerberos_descriptor.json";

    public KerberosUserDescriptorParser() {
        super(KERBEROS_DESCRIPTOR_API);
    }

    public Map<String, Object> parse() throws UpgradeException {
        final JsonNode artifact = readApiResponse(Paths.get(Utils.getConfigDir(), KERBEROS_DESCRIPTOR_FILE).toString(), JsonNode.class);
        if (!artifact.path("artifact_data").isObject()) {
            return new HashMap<>();
        }
        return new ObjectMapper().convertValue(artifact.get("artifact_data"), new TypeReference<Map<String, Object>>() {});
    }
}
