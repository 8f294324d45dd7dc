/*
 * Composite key named by UserSettingDef's IdClass; these field names must match that entity's
 * three Id fields.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserSettingDefPK implements Serializable {
	private String settingKey;
	private String sourceClusterType;
	private String targetClusterType;
	
}
