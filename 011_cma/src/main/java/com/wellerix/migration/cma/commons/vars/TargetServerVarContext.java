/*
 * Presents a target server's connection fields and type under the "targetServerVars" name;
 * TargetClusterVarContext builds one for its "server" entry.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

import static org.apache.commons.lang3.tuple.Pair.of;

public class TargetServerVarContext extends KeyValueVarContext {

    /**
     * Keys match those of SourceServerVarsContext except that "type" takes the place of "version",
     * so the same expression paths work on either side.
     */
    public static final String SERVER_ID = "id";
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_PROTOCOL = "protocol";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PASSWORD = "password";
    public static final String TYPE = "type";

    public TargetServerVarContext(TargetServer targetServer) {
        // Null fields are left out, as Collectors.toMap rejects null values; e.g. a server without
        // a password yields no "password" key. targetServer itself must be non-null.
        super(
                Stream.of(
                    of(SERVER_ID, targetServer.getId()),
                    of(SERVER_HOST, targetServer.getHost()),
                    of(SERVER_PORT, targetServer.getPort()),
                    of(SERVER_PROTOCOL, targetServer.getProtocol()),
                    of(SERVER_USERNAME, targetServer.getUsername()),
                    of(SERVER_PASSWORD, targetServer.getPassword()),
                    of(TYPE, targetServer.getType())
                )
                .filter(keyValueVar -> Objects.nonNull(keyValueVar.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override public String getVarName() {
        return ExpressionVar.TARGET_SERVER_VARS;
    }
}
