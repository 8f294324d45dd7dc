package com.wellerix.migration.am2cm.server.definitions;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The ServiceSettingDefinition contains the settings for a service
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ServiceSettingDefinition {


    /**
     * The service name
     */
    private String serviceName;

    /**
     * The settings by name
     */
    private Map<String, SettingDefinition> settings;

    /**
     * A rule that specifies when the service settings apply
     */
    private String when;


}
