package com.wellerix.utils.hms.mirror.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Configuration properties for sample data generation.
 * Controls whether sample connections and users are created on first startup.
 */
@Component
@ConfigurationProperties(prefix = "hms-mirror.data.sample")
@Data
public class SampleDataProperties {

    /**
     * Whether to create sample data (connections and users) on first startup.
     * Default: false.
     */
    private boolean create = false;
}
