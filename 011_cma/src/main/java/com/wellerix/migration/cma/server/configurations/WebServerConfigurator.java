/*
 * Under the ssl profile, builds an Undertow factory that can also serve plain HTTP. When
 * am2cm.port differs from server.port, it opens an extra HTTP listener on am2cm.port. A constraint
 * on every path then sends those requests to server.port. When the ports are equal, the factory
 * keeps its defaults.
 */
package com.wellerix.migration.cma.server.configurations;

import io.undertow.servlet.api.SecurityConstraint;
import io.undertow.servlet.api.SecurityInfo;
import io.undertow.servlet.api.TransportGuaranteeType;
import io.undertow.servlet.api.WebResourceCollection;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.undertow.UndertowBuilderCustomizer;
import org.springframework.boot.web.embedded.undertow.UndertowDeploymentInfoCustomizer;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.servlet.server.ConfigurableServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class WebServerConfigurator {
    @Value("${server.port}")
    private int serverPort;

    @Value("${am2cm.port}")
    private int serverHttpPort;

    @Profile("ssl")
    @Bean
    public ConfigurableServletWebServerFactory webServerFactory() {
        final UndertowServletWebServerFactory factory = new UndertowServletWebServerFactory();
        // For example, with server.port 8443 and am2cm.port 8080, a listener opens on 8080 and its
        // requests are redirected to 8443. Equal ports skip this, since both listeners would need
        // the same port.
        if (serverPort != serverHttpPort) {
            factory.addBuilderCustomizers((UndertowBuilderCustomizer) builder ->
                    builder.addHttpListener(serverHttpPort, "0.0.0.0"));

            // Redirect plain HTTP requests to the confidential (SSL) port
            factory.addDeploymentInfoCustomizers((UndertowDeploymentInfoCustomizer) deploymentInfo -> {
                // PERMIT lets requests through without any role, so the constraint only demands
                // confidential transport.
                deploymentInfo.addSecurityConstraint(new SecurityConstraint()
                                .addWebResourceCollection(new WebResourceCollection().addUrlPattern("/*"))
                                .setTransportGuaranteeType(TransportGuaranteeType.CONFIDENTIAL)
                                .setEmptyRoleSemantic(SecurityInfo.EmptyRoleSemantic.PERMIT))
                        .setConfidentialPortManager(exchange -> serverPort);
            });
        }
        return factory;
    }
}
