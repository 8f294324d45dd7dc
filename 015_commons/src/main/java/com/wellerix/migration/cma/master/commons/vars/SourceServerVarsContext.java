/*
 * Copies a server's connection fields into variables under sourceServerVars at construction, keyed
 * by short names such as host, port and password.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class SourceServerVarsContext extends KeyValueVarContext {

    /**
     * The key is "id", not the constant's name; the string values are what lookups use.
     */
    public static final String SERVER_ID = "id";
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_PROTOCOL = "protocol";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PASSWORD = "password";
    public static final String VERSION = "version";

    public SourceServerVarsContext(Server server) {
        // The server must be non-null. Null fields are filtered out because Collectors.toMap
        // rejects null values, so a server with no port has no port entry rather than a null one.
        super(Stream.of(
                        Pair.of(SERVER_ID, server.getId()),
                        Pair.of(SERVER_HOST, server.getHost()),
                        Pair.of(SERVER_PORT, server.getPort()),
                        Pair.of(SERVER_PROTOCOL, server.getProtocol()),
                        Pair.of(SERVER_USERNAME, server.getUsername()),
                        Pair.of(SERVER_PASSWORD, server.getPassword()),
                        Pair.of(VERSION, server.getVersion())
                )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_SERVER_VARS;
    }
}
