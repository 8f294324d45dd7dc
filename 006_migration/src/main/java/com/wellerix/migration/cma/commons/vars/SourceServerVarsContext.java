/*
 * Turns one source server's connection details into a flat variable map and leaves out every field
 * whose value is null; SourceClusterVarsContext nests this map under its server key.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * SourceServerVarsContext
 **/
public class SourceServerVarsContext extends KeyValueVarContext {

    public static final String SERVER_ID = "id";
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_PROTOCOL = "protocol";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PASSWORD = "password";
    public static final String VERSION = "version";
    public static final String SSH_USER = "sshUser";
    public static final String SSH_KEY_FILE = "sshKeyFile";

    public SourceServerVarsContext(SourceServer sourceServer) {
        // Nulls are filtered out because Collectors.toMap rejects null values. sshUser and
        // sshKeyFile are set to null, and therefore omitted, unless auto-configure SSH is on. With
        // it off, the map holds at most the seven other keys: id, host, port, protocol, username,
        // password and version.
        super(Stream.of(
                        Pair.of(SERVER_ID, sourceServer.getId()),
                        Pair.of(SERVER_HOST, sourceServer.getHost()),
                        Pair.of(SERVER_PORT, sourceServer.getPort()),
                        Pair.of(SERVER_PROTOCOL, sourceServer.getProtocol()),
                        Pair.of(SERVER_USERNAME, sourceServer.getUsername()),
                        Pair.of(SERVER_PASSWORD, sourceServer.getPassword()),
                        Pair.of(VERSION, sourceServer.getVersion()),
                        Pair.of(SSH_USER, sourceServer.isAutoConfigureSsh() ? sourceServer.getSshUser() : null),
                        Pair.of(SSH_KEY_FILE, sourceServer.isAutoConfigureSsh() ? sourceServer.getSshKey() : null)
                )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_SERVER_VARS;
    }
}
