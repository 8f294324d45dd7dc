/*
 * Holds one versioned set of user settings: setting definitions, UI field types keyed by string,
 * and string groupings. Lombok generates accessors, equality, both constructors and a builder that
 * subclasses can extend.
 */
package com.wellerix.migration.cma.core.settings;

import com.wellerix.migration.cma.core.definitions.ServiceSettingDefinition;
import com.wellerix.migration.cma.core.definitions.UIFieldType;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class UserSettingDefinition {

    private String version;

    private Map<String, UIFieldType> uiFieldTypes;

    private List<ServiceSettingDefinition> userSettings;

    private Map<String, List<String>> uiFieldGroups;
}
