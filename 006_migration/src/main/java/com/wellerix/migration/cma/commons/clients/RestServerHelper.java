/*
 * Adapts a TargetServer to RestServer through an anonymous class whose getters delegate one to
 * one, with the admin user and password serving as the credentials.
 */
package com.wellerix.migration.cma.commons.clients;

import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

public class RestServerHelper {

    public static RestServer toRestServer(TargetServer targetServer) {
        // Fields are read from the TargetServer on each getter call rather than captured here, so
        // a null target fails only on first use.
        return new RestServer() {
            @Override
            public String getUsername() {
                return targetServer.getAdminUser();
            }

            @Override
            public String getPassword() {
                return targetServer.getAdminPwd();
            }

            @Override
            public String getServerUrl() {
                return targetServer.getServerUrl();
            }

            @Override
            public int getPort() {
                return targetServer.getPort();
            }

            @Override
            public String getProtocol() {
                return targetServer.getProtocol();
            }
        };
    }
}
