package com.wellerix.migration.cma.core.targets.settings;

import com.wellerix.migration.cma.core.settings.UserSettingDefinition;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * The user settings a target type asks for, as written in its settings definition file.
 */
@SuperBuilder
@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
public class TargetUserSettingDefinition extends UserSettingDefinition {
  private String targetType;
}
