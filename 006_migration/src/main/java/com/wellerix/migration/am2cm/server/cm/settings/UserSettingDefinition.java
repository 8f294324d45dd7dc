/*
 * Describes user settings for one combination of transition type, source cluster type, target
 * cluster type and version. It holds the service setting definitions, a map from string keys to UI
 * field types, and a map from string keys to lists of strings for UI field groups. Lombok
 * generates accessors, a builder and both constructors.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.definitions.ServiceSettingDefinition;
import com.wellerix.migration.am2cm.server.definitions.UIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class UserSettingDefinition {

    private TransitionTypes type;
    private String sourceClusterType;
    private String targetClusterType;
    private String version;
    private Map<String, UIFieldType> uiFieldTypes;
    private List<ServiceSettingDefinition> userSettings;
    private Map<String, List<String>> uiFieldGroups;
}
