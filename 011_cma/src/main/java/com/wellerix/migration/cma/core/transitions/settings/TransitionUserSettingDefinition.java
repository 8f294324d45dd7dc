/*
 * User-setting definition extended with the transition type and the source and target cluster
 * types it applies to; the service combines these three with a setting key to identify database
 * rows.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.core.settings.UserSettingDefinition;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
public class TransitionUserSettingDefinition extends UserSettingDefinition {
  private TransitionTypes type;
  private String sourceClusterType;
  private String targetClusterType;
}
