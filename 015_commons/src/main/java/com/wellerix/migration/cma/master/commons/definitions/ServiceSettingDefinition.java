/*
 * Groups one service's setting definitions under string keys, together with a when condition held
 * as text; Lombok supplies accessors, a builder and both constructors.
 */
package com.wellerix.migration.cma.master.commons.definitions;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ServiceSettingDefinition {
    private String serviceName;
    private Map<String, SettingDefinition> settings;
    private String when;
}
