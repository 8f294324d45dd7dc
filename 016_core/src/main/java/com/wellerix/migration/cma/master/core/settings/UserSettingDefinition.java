/*
 * Mutable data holder for one version of the user-setting definitions: the UI field types by id,
 * the list of setting definitions, and UI groups keyed by a group number held as a string, each
 * with its setting keys.
 */
package com.wellerix.migration.cma.master.core.settings;

import com.wellerix.migration.cma.master.commons.definitions.ServiceSettingDefinition;
import com.wellerix.migration.cma.master.commons.definitions.UIFieldType;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@ToString
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class UserSettingDefinition {

  private String version;

  private Map<String, UIFieldType> uiFieldTypes;

  private List<ServiceSettingDefinition> userSettings;

  private Map<String, List<String>> uiFieldGroups;
}
