/*
 * Turns a Server into the targetServerVars map with its id, host, port, protocol, credentials and
 * type, dropping any null value so that Collectors.toMap does not throw.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class TargetServerVarContext extends KeyValueVarContext {
    public static final String SERVER_ID = "id";
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_PROTOCOL = "protocol";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PASSWORD = "password";
    public static final String TYPE = "type";

    public TargetServerVarContext(Server server) {
        // The port passes through Integer.valueOf, so its entry holds an Integer object. The
        // server must be non-null because every getter is called on it. A null username or
        // password simply leaves that key out of the map.
        super(
            Stream.of(
                Pair.of(SERVER_ID, server.getId()),
                Pair.of(SERVER_HOST, server.getHost()),
                Pair.of(SERVER_PORT, Integer.valueOf(server.getPort())),
                Pair.of(SERVER_PROTOCOL, server.getProtocol()),
                Pair.of(SERVER_USERNAME, server.getUsername()),
                Pair.of(SERVER_PASSWORD, server.getPassword()),
                Pair.of(TYPE, server.getType())
            ).filter(p -> Objects.nonNull(p.getValue()))
            .collect(Collectors.toMap(
                Pair::getKey,
                Pair::getValue
            )));
    }

    @Override
    public String getVarName() {
        return "targetServerVars";
    }
}
