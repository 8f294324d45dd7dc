/*
 * Presents a source server's connection fields under the "sourceServerVars" name;
 * SourceClusterVarsContext nests one of these as its "server" entry.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

import static org.apache.commons.lang3.tuple.Pair.of;

public class SourceServerVarsContext extends KeyValueVarContext {

    /**
     * The id key here is "id", not "serverId" as in the cluster contexts.
     */
    public static final String SERVER_ID = "id";
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_PROTOCOL = "protocol";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PASSWORD = "password";
    public static final String VERSION = "version";

    public SourceServerVarsContext(SourceServer sourceServer) {
        // Null fields are dropped because Collectors.toMap rejects null values, so a server with
        // no password yields six keys and no "password" entry; sourceServer itself must be
        // non-null.
        super(
                Stream.of(
                        of(SERVER_ID, sourceServer.getId()),
                        of(SERVER_HOST, sourceServer.getHost()),
                        of(SERVER_PORT, sourceServer.getPort()),
                        of(SERVER_PROTOCOL, sourceServer.getProtocol()),
                        of(SERVER_USERNAME, sourceServer.getUsername()),
                        of(SERVER_PASSWORD, sourceServer.getPassword()),
                        of(VERSION, sourceServer.getVersion())
                )
                        .filter(pair -> Objects.nonNull(pair.getValue()))
                        .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override public String getVarName() {
        return ExpressionVar.SOURCE_SERVER_VARS;
    }
}
