/*
 * Binds the cma.client.ssl.* settings for a trust store location, its password and its type;
 * Lombok generates the accessors.
 */
package com.wellerix.migration.cma.gateway.server.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "cma.client.ssl")
public class CmaTruststoreProperties {

    private String trustStore;

    private String trustStorePassword;

    private String trustStoreType;
}
