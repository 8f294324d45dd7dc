/*
 * Flattens a target server's connection details into variables. The admin user and password are
 * exposed under the same username and password keys that the source server context uses.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * TargetServerVarContext
 **/
public class TargetServerVarContext extends KeyValueVarContext {

    public static final String SERVER_ID = "id";
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_PROTOCOL = "protocol";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PASSWORD = "password";
    public static final String SSH_USER = "sshUser";
    public static final String SSH_KEY_FILE = "sshKeyFile";
    public static final String TYPE = "type";

    public TargetServerVarContext(TargetServer targetServer) {
        // Null values are filtered out because Collectors.toMap rejects them. The SSH user and key
        // file are passed as null, and so left out, unless auto-configure SSH is set. For example,
        // a server with SSH auto-configure off and a null type yields at most id, host, port,
        // protocol, username and password.
        super(Stream.of(
                        Pair.of(SERVER_ID, targetServer.getId()),
                        Pair.of(SERVER_HOST, targetServer.getHost()),
                        Pair.of(SERVER_PORT, targetServer.getPort()),
                        Pair.of(SERVER_PROTOCOL, targetServer.getProtocol()),
                        Pair.of(SERVER_USERNAME, targetServer.getAdminUser()),
                        Pair.of(SERVER_PASSWORD, targetServer.getAdminPwd()),
                        Pair.of(SSH_USER, targetServer.isAutoConfigureSsh() ? targetServer.getSshUser() : null),
                        Pair.of(SSH_KEY_FILE, targetServer.isAutoConfigureSsh() ? targetServer.getSshKey() : null),
                        Pair.of(TYPE, targetServer.getType())
                )
                .filter(keyValueVar -> Objects.nonNull(keyValueVar.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TARGET_SERVER_VARS;
    }
}
