/*
 * Composite key value for the UserSettingDef entity, made of a setting key and a source cluster
 * type; Lombok supplies the equality, hashing and accessors.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Primary key class for the UserSettingDef entity.
 */
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class UserSettingDefPK implements Serializable {

  @Getter
  @Setter
  private String settingKey;

  @Getter
  @Setter
  private String sourceClusterType;
}
