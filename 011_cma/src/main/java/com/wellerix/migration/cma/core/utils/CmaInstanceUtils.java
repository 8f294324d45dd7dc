package com.wellerix.migration.cma.core.utils;

import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;

public class CmaInstanceUtils {

    public static final String HOSTNAME = "hostname";
    public static final String PORT = "port";
    public static final String INSTANCE_TYPE = "instanceType";
    public static final String PROTOCOL = "protocol";

    /**
     * Placeholder names must match the keys passed to StringSubstitutor, or they are left
     * unreplaced.
     */
    private static final String DEFAULT_CMA_INSTANCE_ID = "${" + INSTANCE_TYPE + "}-${" + HOSTNAME + "}-${" + PORT + "}";
    private static final String DEFAULT_CMA_INSTANCE_URL = "${" + PROTOCOL + "}://${" + HOSTNAME + "}:${" + PORT + "}";

    private CmaInstanceUtils() {}

    /**
     * The fully qualified name of this host, or "localhost" when the local address can't be resolved.
     */
    public static String getHostname() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * Generates the default CMA instance id ${INSTANCE_TYPE}-${HOSTNAME}-${PORT}
     */
    public static String generateInstanceId(CmaInstanceType cmaInstanceType, int port) {
        // The type is lowercased, e.g. STANDALONE on host node1 with port 8090 gives standalone-node1-8090.
        return StringSubstitutor.replace(DEFAULT_CMA_INSTANCE_ID, Map.of(
                INSTANCE_TYPE, StringUtils.lowerCase(cmaInstanceType.name()),
                HOSTNAME, getHostname(),
                PORT, port
        ));
    }

    /**
     * Generates the default CMA instance url ${PROTOCOL}://${HOSTNAME}:${PORT}
     */
    public static String createInstanceUrl(boolean isSslActive, int port) {
        return StringSubstitutor.replace(DEFAULT_CMA_INSTANCE_URL, Map.of(
                PROTOCOL, isSslActive? "https" : "http",
                HOSTNAME, getHostname(),
                PORT, port
        ));
    }

    /**
     * Generates the default CMA gRPC instance url ${PROTOCOL}://${HOSTNAME}:${PORT}
     */
    public static String createInstanceGrpcUrl(int port) {
        return StringSubstitutor.replace(DEFAULT_CMA_INSTANCE_URL, Map.of(
                PROTOCOL, "static",
                HOSTNAME, getHostname(),
                PORT, port
        ));
    }
}
