/*
 * Binds settings under the hms-mirror.cors prefix to a mutable list of allowed origins, which
 * defaults to two localhost origins when no property overrides it.
 */
package com.wellerix.utils.hms.mirror.security;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "hms-mirror.cors")
public class CorsProperties {
    private List<String> allowedOrigins = new ArrayList<>(List.of(
            "http://localhost:3000",
            "http://localhost:8090"
    ));
}
