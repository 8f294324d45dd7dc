/*
 * Configures the embedded Undertow server when the ssl profile is active and the master profile is
 * not. If cma.port differs from server.port, a plain HTTP listener is added on cma.port, and
 * requests arriving there are redirected to server.port.
 */
package com.wellerix.migration.cma.master.server.configurations;

import io.undertow.servlet.api.SecurityConstraint;
import io.undertow.servlet.api.SecurityInfo;
import io.undertow.servlet.api.TransportGuaranteeType;
import io.undertow.servlet.api.WebResourceCollection;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.servlet.server.ConfigurableServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class WebServerConfigurator {

    @Value("${server.port}")
    private int serverPort;

    @Value("${cma.port}")
    private int serverHttpPort;

    @Profile("ssl & !master")
    @Bean
    public ConfigurableServletWebServerFactory webServerFactory() {
        var factory = new UndertowServletWebServerFactory();

        // Extra plain HTTP listener whose requests are redirected to the secure port
        if (serverPort != serverHttpPort) {
            // Binds every interface. The listener is skipped when the ports are equal, since both
            // listeners would then use the same port.
            factory.addBuilderCustomizers(builder -> builder.addHttpListener(serverHttpPort, "0.0.0.0"));
            factory.addDeploymentInfoCustomizers(deploymentInfo ->
                    deploymentInfo.addSecurityConstraint(new SecurityConstraint()
                            .addWebResourceCollection(new WebResourceCollection().addUrlPattern("/*"))
                            .setTransportGuaranteeType(TransportGuaranteeType.CONFIDENTIAL)
                            .setEmptyRoleSemantic(SecurityInfo.EmptyRoleSemantic.PERMIT))
                            .setConfidentialPortManager(exchange -> serverPort)
            );
        }
        return factory;
    }

}
